/*
 * Shows the top bar's upload state if no upload is active yet. It then copies the session's
 * progress into the upload bar.
 */
package com.galvera.Galvera.view;

import android.view.View;

import com.galvera.Galvera.communication.UploadSession;

final class ProgressUpdateRunnable implements Runnable
{
    final TopBarView topBar;
    final UploadSession progress;

    ProgressUpdateRunnable(TopBarView topBarView, UploadSession upProgress)
    {
        topBar = topBarView;
        progress = upProgress;
    }

    @Override
    public final void run()
    {
        if (!topBar.uploadActive)
        {
            topBar.showUploadState();
        }

        if (topBar.uploadLayout != null && topBar.uploadLayout.getParent() != null && topBar.uploadLayout.getVisibility() == View.VISIBLE)
        {
            // The fraction is scaled to 0..100 and rounded, so 0.426 becomes 43. The bar is only
            // set while the upload layout is attached and visible.
            topBar.uploadProgressBar.setProgress((int)Math.round((progress.getProgress() * 100.0)));
        }
    }
}
