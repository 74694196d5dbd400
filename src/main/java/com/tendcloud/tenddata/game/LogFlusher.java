/*
 * Records are queued from any thread and removed on flush, so each record is printed at most once.
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

// Buffers push-client log records from any thread; flush() writes them under PushManager.LOG_TAG in debug mode.
final class LogFlusher {
	private static final ConcurrentLinkedQueue<String> records = new ConcurrentLinkedQueue<String>();

	static void log(final String record) {
		records.add(record);
	}

	static void flush() {
		String record;
		while ((record = records.poll()) != null) {
			// With debug off, flush still empties the queue, so those records are discarded.
			if (PushCore.debug) {
				Log.d(PushManager.LOG_TAG, record);
			}
		}
	}
}
