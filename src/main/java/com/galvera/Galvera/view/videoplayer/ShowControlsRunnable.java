/*
 * Walks every registered component of the player and, for each overlay, recomputes its visibility
 * against the player's current state with the controls counted as shown.
 */
package com.galvera.Galvera.view.videoplayer;

/**
 * Shows every overlay of the player whose states contain the current state. Runs on the UI thread.
 */
final class ShowControlsRunnable implements Runnable
{
	final GalveraGenericVideoPlayerView	player;

	ShowControlsRunnable(final GalveraGenericVideoPlayerView player, final VideoPlayerHost host)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		for(final VideoPlayerComponent component : this.player.components.values())
		{
			// Plain components are skipped, since their visibility follows the state alone.
			if(component instanceof VideoPlayerOverlay)
			{
				((VideoPlayerOverlay) component).updateVisibility(this.player.getState(), true);
			}
		}
	}
}
