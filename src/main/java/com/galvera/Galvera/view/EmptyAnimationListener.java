package com.galvera.Galvera.view;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks all do nothing.
 */
final class EmptyAnimationListener implements Animation.AnimationListener
{
	final NativeOverlayView controller;
	
	EmptyAnimationListener(NativeOverlayView c)
	{
		controller = c;
	}
	
	@Override
	public final void onAnimationEnd(Animation arg0) {
		
	}

	@Override
	public final void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public final void onAnimationStart(Animation arg0) {
		
	}
}
