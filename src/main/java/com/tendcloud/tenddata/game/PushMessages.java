/*
 * Runs push events off the caller's thread. post puts each PushMessageTask into a message for a
 * handler on one lazily started "push-receive" thread. Each task, when run, builds an
 * ACTION_MESSAGE broadcast intent for the event and gives it to MessageHub.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

// Owns the "receive" thread; each server event becomes a PushMessageTask delivered there.
final class PushMessages {
	private static ReceiveHandler handler;

	/**
	 * Synchronized so that concurrent first calls create only one thread and one handler; every
	 * later call returns that same handler.
	 */
	private static synchronized ReceiveHandler handler() {
		if (handler == null) {
			final HandlerThread thread = new HandlerThread("push-receive");
			thread.start();
			handler = new ReceiveHandler(thread.getLooper());
		}
		return handler;
	}

	static void post(final PushMessageTask task) {
		handler().obtainMessage(0, task).sendToTarget();
	}

	// Turns one event into the message broadcast for its target app (own app when none is given).
	static final class PushMessageTask implements Runnable {
		final Context context;
		final PushEvent event;

		PushMessageTask(final Context context, final PushEvent event) {
			this.context = context;
			this.event = event;
		}

		@Override
		public void run() {
			final Intent intent = new Intent(TalkingDataMessageReceiver.ACTION_MESSAGE);
			// A null event.pkg falls back to the running app's own package, so the intent is
			// always addressed to exactly one package. FLAG_INCLUDE_STOPPED_PACKAGES lets it also
			// reach a package that has been force-stopped.
			intent.setPackage(event.pkg != null ? event.pkg : context.getPackageName());
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.putExtra(TalkingDataMessageReceiver.EXTRA_CHANNEL, event.type);
			intent.putExtra(TalkingDataMessageReceiver.EXTRA_PAYLOAD, event.payload);
			MessageHub.publish(intent);
		}
	}
}
