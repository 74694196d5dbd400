/*
 * Passes the single private instance, the context and the intent to a new InitPushTask, posts that
 * task to TaskExecutor, and returns at once.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;

// Hands each PushService start to InitPushTask, off the main thread.
public final class PushDispatcher {
	private static final PushDispatcher INSTANCE = new PushDispatcher();

	private PushDispatcher() {
	}

	public static void dispatch(final Context context, final Intent intent) {
		TaskExecutor.getInstance().post(new InitPushTask(INSTANCE, context, intent));
	}
}
