/*
 * Sets the top bar's translation around a slide animation: direction 0 moves the bar up by its own
 * height when the animation ends, and direction 1 resets the translation to zero when it starts.
 */
package com.galvera.Galvera.view;

import android.view.View;
import android.view.animation.Animation;

final class SlideAnimationListener implements Animation.AnimationListener
{
	final TopBarView	owner;
	final int			direction;

	SlideAnimationListener(final TopBarView owner, final int direction)
	{
		this.owner = owner;
		this.direction = direction;
	}

	@Override
	public void onAnimationEnd(final Animation animation)
	{
		if (direction == 0)
		{
			owner.contentView.setTranslationY(-owner.contentView.getHeight());
		}
	}

	@Override
	public void onAnimationRepeat(final Animation animation)
	{
		// NOP
	}

	@Override
	public void onAnimationStart(final Animation animation)
	{
		if (direction == 1)
		{
			owner.contentView.setTranslationY(0);
		}
	}
}
