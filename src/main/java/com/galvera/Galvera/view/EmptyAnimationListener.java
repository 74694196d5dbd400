/*
 * Implements every Animation.AnimationListener callback as a no-op, so attaching it adds no side
 * effects to an animation's start, repeat or end.
 */
package com.galvera.Galvera.view;

import android.view.animation.Animation;

final class EmptyAnimationListener implements Animation.AnimationListener
{
	final NativeOverlayView controller;
	
	EmptyAnimationListener(NativeOverlayView c)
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
