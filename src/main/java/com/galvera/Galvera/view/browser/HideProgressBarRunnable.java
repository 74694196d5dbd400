package com.galvera.Galvera.view.browser;

import android.view.View;

/**
 * Hides the browser's progress bar with View.GONE, so it takes no layout space.
 */
final class HideProgressBarRunnable implements Runnable
{
    final GalveraBrowserView browserView;

    HideProgressBarRunnable(GalveraBrowserView view)
    {
        browserView = view;
    }

    @Override
    public final void run()
    {
        browserView.progressBar.setVisibility(View.GONE);
    }
}
