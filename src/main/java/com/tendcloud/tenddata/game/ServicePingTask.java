package com.tendcloud.tenddata.game;

class ServicePingTask implements Runnable {
	final PushServiceManager serviceManager;

	ServicePingTask(final PushServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	@Override
	public void run() {
		// take() blocks, and every error, including interruption, is swallowed, so this loop never
		// ends.
		while (true) {
			try {
				final String msg = (String) serviceManager.messageQueue.take();
				// Only the exact string "service-ping" triggers a ping; other messages are
				// dropped.
				if ("service-ping".equals(msg)) {
					serviceManager.pinger.ping();
				}
			} catch (Throwable t) {
			}
		}
	}
}
