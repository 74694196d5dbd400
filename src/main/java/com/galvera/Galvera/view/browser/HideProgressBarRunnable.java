package com.galvera.Galvera.view.browser;

/**
 * Hides the browser's progress bar; 8 is View.GONE, so it takes no layout space.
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
        browserView.progressBar.setVisibility(8);
    }
}
