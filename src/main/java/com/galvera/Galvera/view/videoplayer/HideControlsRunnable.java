/*
 * Runnable that goes over the player's components and asks each overlay to update its visibility
 * for the current player state.
 */
package com.galvera.Galvera.view.videoplayer;

/**
 * Hides every overlay of the player except in its overlay states. Runs on the UI thread.
 */
final class HideControlsRunnable implements Runnable
{
	final GalveraGenericVideoPlayerView	player;

	HideControlsRunnable(final GalveraGenericVideoPlayerView player, final VideoPlayerHost host)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		// Components that are not overlays are left as they are; each overlay decides from the
		// state whether it stays shown.
		for(final VideoPlayerComponent component : this.player.components.values())
		{
			if(component instanceof VideoPlayerOverlay)
			{
				((VideoPlayerOverlay) component).updateVisibility(this.player.getState(), false);
			}
		}
	}
}
