package com.galvera.Galvera.view;

import com.galvera.Galvera.config.Config;

import java.util.TimerTask;

import org.json.JSONObject;

final class PingTask extends TimerTask
{
    final SocialPanel panel;

    PingTask (SocialPanel socialpanel)
    {
        panel = socialpanel;
    }

    /**
     * Consecutive ticks escalate. The first sets pendingReveal, the second adds pendingLoad, and
     * the third restarts the page on the first load, or else stops the timer and shows the splash
     * as timed out; either way it dismisses the popup.
     */
    public final void run()
    {
        if (panel.pendingReveal && panel.pendingLoad)
        {
            if (panel.firstLoad)
            {
                panel.restartPage();
                panel.cancelTimeout();
                panel.startTimeout();
            }
            else
            {
                panel.cancelTimeout();
                Config.getMainHandler().post(new TimedOutRunnable(panel));
            }
            panel.dismissPopup();
            return;
        }
        if (panel.pendingReveal)
        {
            panel.pendingLoad = true;
        }
        panel.pendingReveal = true;
        if (panel.webView != null)
        {
            panel.webView.sendEvent("ping", new JSONObject());
        }
    }
}
