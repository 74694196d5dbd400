/*
 * Callback that SplashScreenView's retry button invokes when tapped.
 */
package com.galvera.Galvera.view;

public interface RetryListener
{
	void onRetry();
}
