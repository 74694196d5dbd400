/*
 * Clears DeviceInfo.dialog on dismissal so checkDontKeepActivities can build and show another.
 */
package com.galvera.Galvera.device;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		DeviceInfo.dialog = null;
	}
}
