/*
 * Runnable that moves a SocialPanel back to its splash page once a wait has timed out.
 */
package com.galvera.Galvera.view;

final class TimedOutRunnable implements Runnable
{
    final SocialPanel panel;

    TimedOutRunnable (SocialPanel socialpanel)
    {
        panel = socialpanel;
    }

    /**
     * Returns to the splash page and, if one exists, shows it in the timed-out state.
     */
    public final void run()
    {
        // The page state changes even without a splash screen; show runs before setState so the
        // view is visible when it switches to TIMED_OUT.
        panel.setPageState(SocialPanel.PageState.SPLASH);
        if (panel.splashScreen != null)
        {
            panel.splashScreen.show();
            panel.splashScreen.setState(SplashScreenView.SplashState.TIMED_OUT);
        }
    }
}
