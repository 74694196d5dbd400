/*
 * Runnable that initializes the push SDK from an intent, using the service manager obtained for
 * the stored context.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;

class InitPushTask implements Runnable {
	final PushDispatcher dispatcher;
	final Context context;
	final Intent intent;

	InitPushTask(final PushDispatcher dispatcher, final Context context, final Intent intent) {
		this.dispatcher = dispatcher;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void run() {
		// Any Throwable, including Errors, is discarded, so a failed init is never reported to the
		// executing thread.
		try {
			PushServiceManager.get(context).initPushSDK(intent);
		} catch (Throwable t) {
		}
	}
}
