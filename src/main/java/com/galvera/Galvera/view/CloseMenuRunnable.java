/*
 * Runnable that resets the slide offset to zero and switches the overlay to the WEB page state,
 * animating the slide when animations are on.
 */
package com.galvera.Galvera.view;

import com.galvera.Galvera.device.DeviceInfo;

/**
 * Finishes a slide back to the web page.
 */
final class CloseMenuRunnable implements Runnable
{
	/**
	 * The overlay view whose top bar, slide offset and page state run changes.
	 */
	final NativeOverlayView controller; 
	
	CloseMenuRunnable(NativeOverlayView controller)
	{
		this.controller = controller;
	}
	
	@Override
	public final void run()
	{
		// A slide animation is started only when animations are enabled and none is already
		// attached, so a running slide is not restarted.
		if (DeviceInfo.animationsEnabled)
		{
			if (controller.overlayController.topBar.contentView.getAnimation() == null)
			{
				// The slide starts from the top bar's current X translation.
				controller.animateSlide(1, controller.overlayController.topBar.contentView.getTranslationX());
			}
		}
		// Runs even when no animation was started, so the content always ends at offset 0 in the
		// WEB state.
		controller.setSlideTranslation(0.0f);
		controller.overlayController.setPageState(SocialPanel.PageState.WEB);
	}
}
