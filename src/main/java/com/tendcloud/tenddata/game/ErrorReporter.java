/*
 * Writes a push client failure and its stack trace to the error log under the shared tag.
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

final class ErrorReporter {
	static void postSDKError(final Throwable t) {
		Log.e(PushManager.LOG_TAG, "push SDK error", t);
	}
}
