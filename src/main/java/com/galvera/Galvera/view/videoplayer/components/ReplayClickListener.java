/*
 * Rewinds the end screen's player to position zero and starts playback on each tap.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.view.View;

/**
 * Plays the finished video again from the start.
 */
final class ReplayClickListener implements View.OnClickListener
{
	final EndscreenOverlay	endscreen;

	ReplayClickListener(final EndscreenOverlay endscreen)
	{
		this.endscreen = endscreen;
	}

	@Override
	public final void onClick(final View v)
	{
		// With no player attached the tap does nothing; detach clears the reference.
		if(this.endscreen.player != null)
		{
			this.endscreen.player.seekTo(0);
			this.endscreen.player.play();
		}
	}
}
