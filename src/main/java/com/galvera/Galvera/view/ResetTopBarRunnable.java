package com.galvera.Galvera.view;

/**
 * Runnable wrapper so TopBarView.updateTopBar can be posted.
 */
final class ResetTopBarRunnable implements Runnable
{
    final TopBarView topBar;

    ResetTopBarRunnable(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final void run()
    {
        TopBarView.updateTopBar(topBar);
    }
}
