/*
 * Runnable that puts the splash screen into FAILED before showing it, so it appears already in
 * that state.
 */
package com.galvera.Galvera.view;

/**
 * Shows the splash screen in the failed state, whose retry button reloads the page.
 */
final class RetryRunnable implements Runnable
{
    final SocialPanel panel;

    RetryRunnable(SocialPanel socialpanel)
    {
        panel = socialpanel;
    }

    public final void run()
    {
        panel.splashScreen.setState(SplashScreenView.SplashState.FAILED);
        panel.splashScreen.show();
    }
}
