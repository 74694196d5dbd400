/*
 * Animation listener that, once a slide ends, sets the web view's horizontal offset for the slide
 * state it was created with.
 */
package com.galvera.Galvera.view;

import android.view.animation.Animation;

/**
 * Finishes the web view's slide animation.
 */
final class WebViewSlideListener implements Animation.AnimationListener {
	final NativeOverlayView controller;
	final int state;

	WebViewSlideListener(NativeOverlayView overlayView, int slideState) {
		controller = overlayView;
		state = slideState;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Only state 0 (the menu opening) pins the web view at the full menu width. Other values
		// leave its offset unchanged.
		if (state == 0) {
			// The side menu's width is read when the animation ends, so the offset matches its
			// current laid-out size.
			controller.overlayController.webView
					.setTranslationX(controller.overlayController.sideMenu.contentView
							.getWidth());
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
