/*
 * Runnable that hides the top bar's menu button. run touches a view, so it belongs on the UI
 * thread.
 */
package com.galvera.Galvera.view;

import android.view.View;

/**
 * Hides topBar.menuButton with GONE, so it takes no layout space.
 */
final class HideMenuButtonRunnable implements Runnable
{
    final TopBarView topBar;

    HideMenuButtonRunnable(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final void run()
    {
        topBar.menuButton.setVisibility(View.GONE);
    }
}
