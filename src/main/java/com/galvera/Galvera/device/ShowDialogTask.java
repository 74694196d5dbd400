/*
 * Shows DeviceInfo.dialog; checkDontKeepActivities posts it to the UI thread.
 */
package com.galvera.Galvera.device;

final class ShowDialogTask implements Runnable {

	@Override
	public final void run() {
		DeviceInfo.dialog.show();
	}
}
