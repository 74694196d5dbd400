/*
 * Every Animation.AnimationListener callback here is empty, so the listener reacts to no animation
 * event.
 */
package com.galvera.Galvera.view;

import android.view.animation.Animation;

final class IdleAnimationListener implements Animation.AnimationListener
{
	final NativeOverlayView controller;
	
	IdleAnimationListener(NativeOverlayView c)
	{
		controller = c;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}
}
