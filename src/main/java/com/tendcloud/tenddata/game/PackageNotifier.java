/*
 * Sends one package-targeted broadcast; a null or empty name, or this app's own package, sends
 * nothing.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;

// Wakes another app's push client with a broadcast its TalkingDataMessageReceiver answers;
// it also reaches a stopped app, which clears its stopped state for the broadcasts that follow.
final class PackageNotifier {
	static final String ACTION_NOTIFY = "com.tendcloud.tenddata.game.action.NOTIFY";

	static void notifyPackage(final Context context, final String pkg) {
		if (pkg == null || pkg.length() == 0 || pkg.equals(context.getPackageName())) {
			return;
		}
		final Intent intent = new Intent(ACTION_NOTIFY);
		intent.setPackage(pkg);
		// Without this flag a stopped package would not receive the broadcast.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}
}
