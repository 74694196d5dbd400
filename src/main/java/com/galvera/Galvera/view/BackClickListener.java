/*
 * Click handler that finishes the given ModalActivity with result code 0 and an empty result
 * Bundle.
 */
package com.galvera.Galvera.view;

import android.os.Bundle;
import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final ModalActivity activity;
	
	BackClickListener(ModalActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finishWithResult(0, new Bundle());
	}

}
