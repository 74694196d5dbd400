package com.galvera.Galvera.view.browser;

/**
 * Shows the browser's progress bar; 0 is View.VISIBLE.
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
        browserView.progressBar.setVisibility(0);
    }
}
