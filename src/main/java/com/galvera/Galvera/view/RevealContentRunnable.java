/*
 * Runnable that sets the WEB page state before hiding the splash, so the content is in place when
 * the splash goes.
 */
package com.galvera.Galvera.view;

/**
 * Uncovers the web content: hides the splash screen and returns to the WEB state.
 */
final class RevealContentRunnable implements Runnable
{
    final SocialPanel panel;

    RevealContentRunnable(SocialPanel socialpanel)
    {
        panel = socialpanel;
    }

    public final void run()
    {
        panel.setPageState(SocialPanel.PageState.WEB);
        panel.splashScreen.hide();
    }
}
