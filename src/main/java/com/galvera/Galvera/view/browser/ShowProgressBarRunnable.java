/*
 * When run, sets the browser's progress bar back to View.VISIBLE, reversing
 * HideProgressBarRunnable's GONE.
 */
package com.galvera.Galvera.view.browser;

import android.view.View;

/**
 * Shows the browser's progress bar.
 */
final class ShowProgressBarRunnable implements Runnable
{
    final GalveraBrowserView browserView;

    ShowProgressBarRunnable(GalveraBrowserView view)
    {
        browserView = view;
    }

    @Override
    public final void run()
    {
        browserView.progressBar.setVisibility(View.VISIBLE);
    }
}
