/*
 * Switches the top bar to a failure display: the label shows the upload-failed text, and the logo,
 * upload layout and action button are set to GONE.
 */
package com.galvera.Galvera.view;

import android.view.View;

import com.galvera.Galvera.R;

final class UploadFailedRunnable implements Runnable
{
    final TopBarView topBar;

    UploadFailedRunnable(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final void run()
    {
        topBar.labelView.setVisibility(View.VISIBLE);
        topBar.labelView.setText(R.string.galvera_upload_failed_text);
        topBar.logoView.setVisibility(View.GONE);
        topBar.uploadLayout.setVisibility(View.GONE);
        topBar.actionButton.setVisibility(View.GONE);
    }
}
