package com.galvera.Galvera.view.browser;

/**
 * Removes the browser's bottom toolbar from layout; 8 is View.GONE, so it gives up its space.
 */
final class HideBottomBarRunnable implements Runnable
{
    final GalveraBrowserView browserView;

    HideBottomBarRunnable(GalveraBrowserView view)
    {
        browserView = view;
    }

    @Override
    public final void run()
    {
        browserView.bottomBar.contentView.setVisibility(8);
    }
}
