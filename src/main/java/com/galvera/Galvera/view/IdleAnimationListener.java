package com.galvera.Galvera.view;

import android.view.animation.Animation;

/**
 * Animation listener that ignores start, repeat and end.
 */
final class IdleAnimationListener implements Animation.AnimationListener
{
	final NativeOverlayView controller;
	
	IdleAnimationListener(NativeOverlayView c)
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
