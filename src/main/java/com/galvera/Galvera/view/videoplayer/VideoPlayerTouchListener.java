/*
 * Watches touches on the video and, on a finger down while the controls are visible, calls
 * showControls(false) on the player again.
 */
package com.galvera.Galvera.view.videoplayer;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the video restarts the auto-hide of visible controls. It never consumes the event,
 * so the click listener still gets the tap.
 */
final class VideoPlayerTouchListener implements View.OnTouchListener
{
	final GalveraGenericVideoPlayerView	player;

	VideoPlayerTouchListener(final GalveraGenericVideoPlayerView player)
	{
		this.player = player;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		// Only ACTION_DOWN counts, so moves and releases within the same gesture do nothing.
		// Hidden controls are left for the click listener to show.
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN && this.player.controlsVisible)
		{
			this.player.showControls(false);
		}
		return false;
	}
}
