/*
 * Toggles the player's controls on each tap: it hides them when they are visible and otherwise
 * shows them through showControls(false).
 */
package com.galvera.Galvera.view.videoplayer;

import android.view.View;

/**
 * A tap on the video toggles the controls.
 */
final class VideoPlayerClickListener implements View.OnClickListener
{
	final GalveraGenericVideoPlayerView	player;

	VideoPlayerClickListener(final GalveraGenericVideoPlayerView player)
	{
		this.player = player;
	}

	@Override
	public final void onClick(final View v)
	{
		// controlsVisible is read at tap time, so two quick taps show the controls and then hide
		// them again.
		if(this.player.controlsVisible)
		{
			this.player.hideControls();
		}
		else
		{
			this.player.showControls(false);
		}
	}
}
