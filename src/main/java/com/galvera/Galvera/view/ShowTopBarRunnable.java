/*
 * Runnable that shows the top bar of a TopBarView when it runs, either by starting a slide or by
 * putting the content view straight back at rest.
 */
package com.galvera.Galvera.view;

final class ShowTopBarRunnable implements Runnable
{
	final TopBarView	owner;
	final double		duration;

	ShowTopBarRunnable(TopBarView owner, double duration)
	{
		this.owner = owner;
		this.duration = duration;
	}

	@Override
	public final void run()
	{
		// Slides in from one bar height above only when no animation is running. If one is still
		// running, the bar snaps to rest instead.
		if (owner.contentView.getAnimation() == null || owner.contentView.getAnimation().hasEnded())
		{
			owner.slideTopBar(1, -owner.contentView.getHeight(), 0, duration);
		}
		else
		{
			// Zero translation is the rest position, the same end value the slide animates to.
			owner.contentView.setTranslationY(0);
		}
	}
}
