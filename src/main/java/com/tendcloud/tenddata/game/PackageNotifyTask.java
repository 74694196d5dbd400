package com.tendcloud.tenddata.game;

import java.util.List;

class PackageNotifyTask implements Runnable {

	final PushServiceManager serviceManager;
	final List packages;

	PackageNotifyTask(final PushServiceManager serviceManager, final List packages) {
		this.serviceManager = serviceManager;
		this.packages = packages;
	}

	@Override
	public void run() {
		// Raw list cast; a non-String element throws ClassCastException.
		for (final String packageName : (List<String>) packages) {
			// The app's own package is skipped, so it is never notified of itself.
			if (!packageName.equals(serviceManager.context.getPackageName())) {
				PackageNotifier.notifyPackage(serviceManager.context, packageName);
			}
		}
	}
}
