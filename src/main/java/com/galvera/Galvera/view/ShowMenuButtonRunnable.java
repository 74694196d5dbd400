/*
 * Counterpart of HideMenuButtonRunnable: run makes the top bar's menu button visible, so it takes
 * layout space again.
 */
package com.galvera.Galvera.view;

import android.view.View;

/**
 * Makes topBar.menuButton visible; it touches a view, so it is posted to the UI thread.
 */
final class ShowMenuButtonRunnable implements Runnable
{
    final TopBarView topBar;

    ShowMenuButtonRunnable(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final void run()
    {
        topBar.menuButton.setVisibility(View.VISIBLE);
    }
}
