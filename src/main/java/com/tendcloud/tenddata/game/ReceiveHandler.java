/*
 * Looper handler that flushes logs and drains the push event loop on every message, then posts a
 * PushMessageTask payload, if present, to the shared executor.
 */
package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ReceiveHandler extends Handler {
	ReceiveHandler(final Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(final Message msg) {
		LogFlusher.flush();

		PushEventLoop.drain();

		if (msg.obj != null && msg.obj instanceof PushMessages.PushMessageTask) {
			final PushMessages.PushMessageTask task = (PushMessages.PushMessageTask) msg.obj;
			// A failed post is swallowed, so that task is dropped.
			try {
				TaskExecutor.getInstance().post(task);
			} catch (Throwable t) {
			}
		}
	}
}
