/*
 * Runnable that switches the given top bar into its UPLOAD component state when it runs.
 */
package com.galvera.Galvera.view;

final class StartUploadRunnable implements Runnable
{
    final TopBarView topBar;

    StartUploadRunnable(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final void run()
    {
        topBar.setComponentState(TopBarView.ComponentState.UPLOAD);
    }
}
