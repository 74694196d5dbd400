/*
 * Runnable that slides the web content aside by the side menu's width and puts the overlay in the
 * COVERED state.
 */
package com.galvera.Galvera.view;

import com.galvera.Galvera.device.DeviceInfo;

final class OpenMenuRunnable implements Runnable
{
	final NativeOverlayView	controller;

	OpenMenuRunnable(NativeOverlayView controller)
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		// Without animation, the slide jumps straight to the side menu width. With animation, it
		// animates, then places the bar and cover at that X. Both paths end COVERED.
		if (!DeviceInfo.animationsEnabled)
		{
			controller.setSlideTranslation(controller.overlayController.sideMenu.contentView.getWidth());
		}
		else
		{
			// The second argument is the current X offset minus the menu width. For a top bar at 0
			// and a 300-pixel menu it is -300.
			controller.animateSlide(0,
					controller.overlayController.topBar.contentView.getTranslationX() - controller.overlayController.sideMenu.contentView.getWidth());
			// The top bar and cover are set to their final X immediately, while the animation
			// runs.
			controller.overlayController.topBar.contentView.setX(controller.overlayController.sideMenu.contentView.getWidth());
			controller.overlayController.webViewCover.setX(controller.overlayController.sideMenu.contentView.getWidth());
		}
		controller.overlayController.setPageState(SocialPanel.PageState.COVERED);
	}
}
