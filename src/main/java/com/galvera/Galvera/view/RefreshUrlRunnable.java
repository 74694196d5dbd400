package com.galvera.Galvera.view;

final class RefreshUrlRunnable implements Runnable
{
    final SocialPanel panel;


    RefreshUrlRunnable (SocialPanel socialpanel)
    {
        panel = socialpanel;
    }

    public final void run()
    {
        // 0 is View.VISIBLE. The current URL is reported again only while the splash content is
        // visible.
        if (panel.splashScreen.contentView.getVisibility() == 0)
        {
            panel.onPageLoaded(panel.webView.getUrl());
        }
    }
}
