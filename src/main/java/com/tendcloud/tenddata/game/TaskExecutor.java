/*
 * Runs posted Runnables one at a time, in the order they were posted, on one shared background
 * thread. post wraps each task so that any Throwable it throws goes to ErrorReporter instead of
 * leaving the worker.
 */
package com.tendcloud.tenddata.game;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// One background worker for the push client's short tasks.
final class TaskExecutor {
	private static final TaskExecutor INSTANCE = new TaskExecutor();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	static TaskExecutor getInstance() {
		return INSTANCE;
	}

	void post(final Runnable task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// An uncaught error would end the host app's process.
				try {
					task.run();
				} catch (Throwable t) {
					ErrorReporter.postSDKError(t);
				}
			}
		});
	}
}
