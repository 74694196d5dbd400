/*
 * Forwards each click on its view to the top bar's listener as onOverlayClick, and does nothing
 * while that listener is null.
 */
package com.galvera.Galvera.view;

import android.view.View;

final class TopBarClickListener implements View.OnClickListener
{
    final TopBarView topBar;

    TopBarClickListener(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final void onClick(View v)
    {
        if (topBar.listener != null)
        {
            topBar.listener.onOverlayClick();
        }
    }
}
