/*
 * Runnable that notifies each package in a list through the service manager's context, skipping
 * the host app itself.
 */
package com.tendcloud.tenddata.game;

import java.util.List;

class PackageNotifyTask implements Runnable {

	final PushServiceManager serviceManager;
	final List<String> packages;

	PackageNotifyTask(final PushServiceManager serviceManager, final List<String> packages) {
		this.serviceManager = serviceManager;
		this.packages = packages;
	}

	@Override
	public void run() {
		for (final String packageName : packages) {
			// Comparing against the app's own package name skips notifying itself; a null list
			// entry throws here and ends the loop early.
			if (!packageName.equals(serviceManager.context.getPackageName())) {
				PackageNotifier.notifyPackage(serviceManager.context, packageName);
			}
		}
	}
}
