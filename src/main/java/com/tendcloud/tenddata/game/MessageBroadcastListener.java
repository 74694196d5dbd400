/*
 * Hub listener that, for each message intent, first notifies the intent's target package and then
 * broadcasts the intent from the stored context.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;

class MessageBroadcastListener implements MessageHub.MessageListener {
	final PushServiceManager serviceManager;
	final Context context;

	MessageBroadcastListener(final PushServiceManager serviceManager, final Context context) {
		this.serviceManager = serviceManager;
		this.context = context;
	}

	@Override
	public void onMsg(final Intent intent) {
		// getPackage() returns null for an intent not limited to a package, and that null is
		// passed on unchanged.
		PackageNotifier.notifyPackage(context, intent.getPackage());

		context.sendBroadcast(intent);
	}
}
