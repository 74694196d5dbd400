/*
 * Click listener that hides the overlay of the NativeOverlayView it was built with, whichever view
 * is clicked.
 */
package com.galvera.Galvera.view;

import android.view.View;

final class ControllerClickListener implements View.OnClickListener
{
	final NativeOverlayView	controller;

	ControllerClickListener(NativeOverlayView controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(View v)
	{
		controller.hideOverlay();
	}

}
