/*
 * Keeps one push manager per process, built on the application context. The first initPushSDK call
 * starts the start and ping threads, and every call queues the starting intent's action for
 * ServicePingTask. start registers the event loop and the broadcast listener and sends the first
 * ping. It then arms a repeating alarm that starts PushService with PING_COMMAND every 5 * 60 *
 * 1000 = 300000 ms, five minutes. Last, it hands the list of packages hosting the push service to
 * TaskExecutor.
 */
package com.tendcloud.tenddata.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;

import com.gametalkingdata.push.service.PushService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// Central object of the push service, one per process.
final class PushServiceManager {
	static final String PING_COMMAND = "service-ping";
	private static final long PING_INTERVAL = 5 * 60 * 1000;
	private static PushServiceManager instance;

	final Context context;
	// Commands from service starts (intent actions), consumed by ServicePingTask.
	final BlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();
	final PushConnection pinger;
	private boolean started = false;

	private PushServiceManager(final Context context) {
		this.context = context;
		this.pinger = new PushConnection(context);
	}

	/**
	 * The manager stores only the application context, so the singleton never holds on to the
	 * Activity or Service that was passed in.
	 */
	static synchronized PushServiceManager get(final Context context) {
		if (instance == null) {
			instance = new PushServiceManager(context.getApplicationContext());
		}
		return instance;
	}

	// Runs on every PushService start; the threads are started only once.
	synchronized void initPushSDK(final Intent intent) {
		// The flag is read and set under the method lock, so two overlapping starts cannot launch
		// the worker threads twice.
		if (!started) {
			started = true;
			new Thread(new ServiceStartTask(this), "push-start").start();
			new Thread(new ServicePingTask(this), "push-ping").start();
		}
		// A null intent, or one without an action, adds nothing to the queue.
		if (intent != null && intent.getAction() != null) {
			messageQueue.offer(intent.getAction());
		}
	}

	void start() {
		new PushEventLoop(context); // registers itself as the current loop
		MessageHub.setListener(new MessageBroadcastListener(this, context));
		pinger.ping(); // first ping opens the connection

		final Intent ping = new Intent(context, PushService.class).setAction(PING_COMMAND);
		// FLAG_IMMUTABLE exists only from API 23; older releases get 0.
		final PendingIntent pending = PendingIntent.getService(context, 0, ping, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The first fire
		// comes one full interval after now, not immediately.
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PING_INTERVAL, PING_INTERVAL, pending);

		// Other apps on the device that host the push service.
		final List<String> packages = new ArrayList<String>();
		final List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(PushService.ACTION), 0);
		// Every service that answers PushService.ACTION adds its package name; a null result
		// leaves the list empty.
		if (services != null) {
			for (final ResolveInfo info : services) {
				packages.add(info.serviceInfo.packageName);
			}
		}
		TaskExecutor.getInstance().post(new PackageNotifyTask(this, packages));
	}
}
