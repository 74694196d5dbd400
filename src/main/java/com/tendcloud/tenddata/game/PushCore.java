/*
 * start logs a record and posts a ServiceCheckTask for the context to the shared TaskExecutor, so
 * no push work runs on the caller's thread. setDebug switches whether LogFlusher prints.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

// Entry point of the push client, reached through PushManager.
final class PushCore {
	static volatile boolean debug = false;

	static void start(final Context context) {
		LogFlusher.log("start push service for " + context.getPackageName());
		TaskExecutor.getInstance().post(new ServiceCheckTask(context));
	}

	static void setDebug(final boolean enabled) {
		debug = enabled;
	}
}
