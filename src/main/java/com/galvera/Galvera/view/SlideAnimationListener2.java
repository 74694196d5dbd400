package com.galvera.Galvera.view;

import android.view.animation.Animation;

/**
 * Finishes a slide animation.
 */
final class SlideAnimationListener2 implements Animation.AnimationListener {
	final NativeOverlayView controller;
	final int animation;

	SlideAnimationListener2(NativeOverlayView c, int a) {
		controller = c;
		animation = a;
	}

	@Override
	public final void onAnimationEnd(Animation arg0) {
		// Only the Animation.ABSOLUTE value pins the web view at the full menu width. Other values
		// leave its offset unchanged.
		if (animation == Animation.ABSOLUTE) {
			controller.overlayController.webView
					.setTranslationX(controller.overlayController.sideMenu.contentView
							.getWidth());
		}
	}

	@Override
	public final void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public final void onAnimationStart(Animation arg0) {

	}
}
