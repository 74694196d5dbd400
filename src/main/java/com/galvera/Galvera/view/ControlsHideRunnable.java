/*
 * Hides the side menu view and the top bar's overlay view by setting each to GONE, which also
 * drops them from layout; either one that is null is skipped.
 */
package com.galvera.Galvera.view;

import android.view.View;

final class ControlsHideRunnable implements Runnable
{
	final NativeOverlayView controller; 
	
	ControlsHideRunnable(NativeOverlayView controller)
	{
		this.controller = controller;
	}
	
	@Override
	public final void run()
	{
		if (controller.sideMenuView != null)
		{
			controller.sideMenuView.setVisibility(View.GONE);
		}
		
		View controlsView = controller.overlayController.topBar.overlayView;
		if (controlsView != null)
		{
			controlsView.setVisibility(View.GONE);
		}
	}
}
