package com.galvera.Galvera.view;

import android.view.View;

final class RefreshUrlRunnable implements Runnable
{
    final SocialPanel panel;


    RefreshUrlRunnable (SocialPanel socialpanel)
    {
        panel = socialpanel;
    }

    public final void run()
    {
        // The current URL is reported again only while the splash content is visible.
        if (panel.splashScreen.contentView.getVisibility() == View.VISIBLE)
        {
            panel.onPageLoaded(panel.webView.getUrl());
        }
    }
}
