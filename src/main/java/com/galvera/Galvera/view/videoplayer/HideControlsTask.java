/*
 * TimerTask that asks the player to hide its controls when the auto-hide delay has passed.
 */
package com.galvera.Galvera.view.videoplayer;

import java.util.TimerTask;

/**
 * Auto-hide of the controls; runs on the Timer thread, hideControls posts the view work.
 */
final class HideControlsTask extends TimerTask
{
	final GalveraGenericVideoPlayerView	player;

	HideControlsTask(final GalveraGenericVideoPlayerView player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		// Runs on the Timer thread; hideControls posts the view work.
		this.player.hideControls();
	}
}
