package com.tendcloud.tenddata.game;

class ServicePingTask implements Runnable {
	final PushServiceManager serviceManager;

	ServicePingTask(final PushServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	@Override
	public void run() {
		// take() blocks; an interruption ends the loop, and every other error is swallowed.
		while (true) {
			try {
				final String msg = serviceManager.messageQueue.take();
				// Only the exact command PING_COMMAND triggers a ping; other messages are
				// dropped.
				if (PushServiceManager.PING_COMMAND.equals(msg)) {
					serviceManager.pinger.ping();
				}
			} catch (InterruptedException e) {
				return;
			} catch (Throwable t) {
			}
		}
	}
}
