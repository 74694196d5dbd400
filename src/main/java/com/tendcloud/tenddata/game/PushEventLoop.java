/*
 * Each instance starts a background handler thread and becomes the current loop. Reader threads
 * add events to a static queue and send the current handler a poll message. poll drains the queue
 * into MSG_EVENT messages on that thread, and handleEvent passes each event to PushMessages. poll
 * also re-arms itself every minute, so events queued before any loop existed are picked up by its
 * first poll.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.os.HandlerThread;

import java.util.concurrent.ConcurrentLinkedQueue;

// Event thread of the push service: server events are queued here and handled by ServiceHandler.
final class PushEventLoop {
	private static final int MSG_POLL = 1;
	static final int MSG_EVENT = 5;
	/**
	 * Sixty seconds between polls when nothing arrives.
	 */
	private static final long POLL_INTERVAL = 60 * 1000;
	// Events from the connection, kept until a loop exists to take them.
	private static final ConcurrentLinkedQueue<PushEvent> pending = new ConcurrentLinkedQueue<PushEvent>();
	/**
	 * The most recently constructed loop; each new instance replaces it.
	 */
	private static volatile PushEventLoop current;

	final Context context;
	private final ServiceHandler handler;

	PushEventLoop(final Context context) {
		this.context = context;
		final HandlerThread thread = new HandlerThread("push-events");
		thread.start();
		handler = new ServiceHandler(this, thread.getLooper());
		// Set before the first poll message, so drain finds this loop.
		current = this;
		handler.sendEmptyMessage(MSG_POLL);
	}

	// Called by the connection's reader thread.
	static void add(final PushEvent event) {
		// Queued first, so an event added before any loop exists waits here instead of being lost.
		pending.add(event);
		final PushEventLoop loop = current;
		if (loop != null) {
			loop.handler.sendEmptyMessage(MSG_POLL);
		}
	}

	static void drain() {
		final PushEventLoop loop = current;
		if (loop == null) {
			return;
		}
		PushEvent event;
		while ((event = pending.poll()) != null) {
			// Each event becomes its own MSG_EVENT message on the handler's thread, in queue
			// order.
			loop.handler.obtainMessage(MSG_EVENT, event).sendToTarget();
		}
	}

	static void handleEvent(final PushEventLoop loop, final PushEvent event) {
		PushMessages.post(new PushMessages.PushMessageTask(loop.context, event));
	}

	// Runs after every message: drains queued events and re-arms the single poll timer.
	void poll() {
		// Removing pending polls first keeps a single timer. For example, a burst of ten events
		// leaves one delayed poll, not ten.
		handler.removeMessages(MSG_POLL);
		drain();
		handler.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL);
	}
}
