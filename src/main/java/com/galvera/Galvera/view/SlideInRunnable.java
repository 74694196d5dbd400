package com.galvera.Galvera.view;

final class SlideInRunnable implements Runnable
{
    final TopBarView topBar;
    final double offset;

    SlideInRunnable(TopBarView topBarView, double offsetValue)
    {
        topBar = topBarView;
        offset = offsetValue;
    }

    /**
     * Starts the slide from -height unless an animation is still running. In that case the bar
     * only jumps to -height.
     */
    @Override
    public final void run()
    {
        if (topBar.contentView.getAnimation() == null || topBar.contentView.getAnimation().hasEnded())
        {
            topBar.slideTopBar(0, 0, -topBar.contentView.getHeight(), offset);
        }
        else
        {
            topBar.contentView.setTranslationY(-topBar.contentView.getHeight());
        }
    }
}
