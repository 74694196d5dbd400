/*
 * TimerTask that reports the player's current playback progress on each tick.
 */
package com.galvera.Galvera.view.videoplayer;

import java.util.TimerTask;

/**
 * Progress tick while STARTED. Listeners get onProgress on the Timer thread.
 */
final class ProgressUpdateTask extends TimerTask
{
	final GalveraGenericVideoPlayerView	player;

	ProgressUpdateTask(final GalveraGenericVideoPlayerView player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		// Listeners receive their onProgress calls on this Timer thread.
		this.player.notifyCurrentProgress();
	}
}
