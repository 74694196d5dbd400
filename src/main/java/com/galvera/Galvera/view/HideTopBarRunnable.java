/*
 * Runnable that moves the top bar up by its own height, sliding it over duration when no animation
 * is active.
 */
package com.galvera.Galvera.view;

final class HideTopBarRunnable implements Runnable
{
    final TopBarView topBar;
    /**
     * Passed unchanged to slideTopBar as the slide's duration.
     */
    final double duration;

    HideTopBarRunnable(TopBarView topBarView, double durationValue)
    {
        topBar = topBarView;
        duration = durationValue;
    }

    /**
     * Starts the slide from -height unless an animation is still running. In that case the bar
     * only jumps to -height.
     */
    @Override
    public final void run()
    {
        // An attached animation that has already ended counts as idle, the same as no animation.
        if (topBar.contentView.getAnimation() == null || topBar.contentView.getAnimation().hasEnded())
        {
            topBar.slideTopBar(0, 0, -topBar.contentView.getHeight(), duration);
        }
        else
        {
            topBar.contentView.setTranslationY(-topBar.contentView.getHeight());
        }
    }
}
