/*
 * Handles two broadcasts. PackageNotifier.ACTION_NOTIFY only starts the push service.
 * ACTION_MESSAGE needs a channel extra that names a PushChannel constant, and its payload is shown
 * as a notification. Every other action is ignored. PushMessages builds its intents with these
 * same action and extra keys, so the constants must stay in step with it.
 */
package com.tendcloud.tenddata.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

// Receives push message broadcasts (shown as notifications) and wake-ups from other apps' push clients.
public class TalkingDataMessageReceiver extends BroadcastReceiver {
	static final String ACTION_MESSAGE = "com.tendcloud.tenddata.game.action.MESSAGE";
	static final String EXTRA_CHANNEL = "channel";
	static final String EXTRA_PAYLOAD = "payload";
	private static final String NOTIFICATION_CHANNEL = "push";

	/**
	 * valueOf matches the channel extra against these constant names exactly, case included.
	 */
	public enum PushChannel {
		baidu, getui, jpush, nick
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (PackageNotifier.ACTION_NOTIFY.equals(intent.getAction())) {
			PushManager.startPushService(context);
			return;
		}
		if (!ACTION_MESSAGE.equals(intent.getAction())) {
			return;
		}
		final PushChannel channel;
		try {
			// valueOf throws NullPointerException when the extra is missing and
			// IllegalArgumentException when it names no constant. Both are RuntimeExceptions, so
			// both end in the log line and the return.
			channel = PushChannel.valueOf(intent.getStringExtra(EXTRA_CHANNEL));
		} catch (RuntimeException e) {
			LogFlusher.log("push message on unknown channel " + intent.getStringExtra(EXTRA_CHANNEL));
			return;
		}
		// The channel's ordinal is looked up in PushChannelSwitchMap.CASES. Results 1 to 4 all log
		// and notify in the same way; any other result does nothing.
		switch (PushChannelSwitchMap.CASES[channel.ordinal()]) {
		case 1:
		case 2:
		case 3:
		case 4:
			LogFlusher.log("push message via " + channel);
			notify(context, intent.getStringExtra(EXTRA_PAYLOAD));
			break;
		default:
			break;
		}
	}

	// Shows the payload as a notification titled with the app's name; a tap opens the app.
	private static void notify(final Context context, final String text) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		// Notification channels exist from API 26 on. The channel is created with the same id on
		// every call before the builder is tied to it.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		final PackageManager pm = context.getPackageManager();
		final ApplicationInfo app = context.getApplicationInfo();
		builder.setSmallIcon(app.icon).setContentTitle(pm.getApplicationLabel(app)).setContentText(text).setAutoCancel(true);
		// When the package has no launcher intent, the notification is still shown but a tap does
		// nothing.
		final Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		}
		// The pre-incremented counter gives each notification a new id, so a new message does not
		// replace an earlier one. build() exists from API 16; older releases use
		// getNotification().
		manager.notify(++CounterHolder.count, Build.VERSION.SDK_INT >= 16 ? builder.build() : builder.getNotification());
	}
}
