/*
 * Sets the panel's splash screen to CONNECTED, then hides it.
 */
package com.galvera.Galvera.view;

final class ReadyRunnable implements Runnable
{
    final SocialPanel panel;

    ReadyRunnable (SocialPanel socialpanel)
    {
        panel = socialpanel;
    }

    public final void run()
    {
        panel.splashScreen.setState(SplashScreenView.SplashState.CONNECTED);
        panel.splashScreen.hide();
    }
}
