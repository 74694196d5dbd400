package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceHandler extends Handler {
	final PushEventLoop loop;

	ServiceHandler(final PushEventLoop loop, final Looper looper) {
		super(looper);
		this.loop = loop;
	}

	@Override
	public void handleMessage(final Message msg) {
		try {
			// Only MSG_EVENT with a PushEvent payload is dispatched; every message still triggers
			// a poll.
			if (msg.what == PushEventLoop.MSG_EVENT && msg.obj != null && msg.obj instanceof PushEvent) {
				final PushEvent event = (PushEvent) msg.obj;
				PushEventLoop.handleEvent(loop, event);
			}
			this.loop.poll();
		} catch (Throwable t) {
			// Errors are reported rather than rethrown, so the handler's looper keeps running.
			ErrorReporter.postSDKError(t);
		}
	}

}
