/*
 * Makes the side menu view and the top bar's overlay view VISIBLE again, skipping either one that
 * is null.
 */
package com.galvera.Galvera.view;

import android.view.View;

public final class ControlsShowRunnable implements Runnable
{
	final NativeOverlayView controller; 
	
	public ControlsShowRunnable(NativeOverlayView controller)
	{
		this.controller = controller;
	}
	
	@Override
	public final void run()
	{
		if (controller.sideMenuView != null)
		{
			controller.sideMenuView.setVisibility(View.VISIBLE);
		}
		
		// Only the views are null-checked; overlayController and its topBar must exist when this
		// runs.
		View controlsView = controller.overlayController.topBar.overlayView;
		if (controlsView != null)
		{
			controlsView.setVisibility(View.VISIBLE);
		}
	}
}
