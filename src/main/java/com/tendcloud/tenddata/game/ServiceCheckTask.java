/*
 * Refreshes the push validator for the stored context, but only while it reports itself valid.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

final class ServiceCheckTask implements Runnable {
	final Context context;

	ServiceCheckTask(final Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		if (PushValidator.get(context).valid()) {
			PushValidator.refresh(context);
		}
	}
}
