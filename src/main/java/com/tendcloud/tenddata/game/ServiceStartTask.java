/*
 * Starts the push service manager on whatever thread runs this task, discarding any Throwable, so
 * start failures go unreported.
 */
package com.tendcloud.tenddata.game;

class ServiceStartTask implements Runnable {
	final PushServiceManager serviceManager;

	ServiceStartTask(final PushServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	@Override
	public void run() {
		try {
			serviceManager.start();
		} catch (Throwable t) {
		}
	}
}
