/*
 * Holds the end screen and calls its openGame on each tap. The tapped view is not examined, so one
 * instance can serve several views.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.view.View;

/**
 * Passes taps on the end screen's install button to its openGame.
 */
final class EndscreenInstallClickListener implements View.OnClickListener
{
	final EndscreenOverlay	endscreen;

	EndscreenInstallClickListener(final EndscreenOverlay endscreen)
	{
		this.endscreen = endscreen;
	}

	@Override
	public final void onClick(final View v)
	{
		this.endscreen.openGame();
	}
}
