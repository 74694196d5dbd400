package com.galvera.Galvera.view.browser;

import android.view.View;

/**
 * Removes the browser's bottom toolbar from layout with View.GONE, so it gives up its space.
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
        browserView.bottomBar.contentView.setVisibility(View.GONE);
    }
}
