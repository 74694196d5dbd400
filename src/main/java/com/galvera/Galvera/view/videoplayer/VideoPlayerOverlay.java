/*
 * Adds a second state set, so that an overlay's visibility also depends on whether the player's
 * controls are shown. updateVisibility combines both sets. onStateChanged passes it the player's
 * current controls flag, while ShowControlsRunnable calls it directly with the flag forced to
 * true.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import java.util.EnumSet;

/**
 * A component that follows the player controls: visible while the controls are shown in one of
 * its states, and always visible in its overlay states.
 */
public abstract class VideoPlayerOverlay extends VideoPlayerComponent
{
	/**
	 * Empty by default, so an overlay appears only together with the controls unless a subclass
	 * registers overlay states.
	 */
	protected final EnumSet<GalveraGenericVideoPlayerView.PlayerState>	overlayStates	= EnumSet.noneOf(GalveraGenericVideoPlayerView.PlayerState.class);

	public VideoPlayerOverlay(final Context context)
	{
		super(context);
	}

	protected void registerOverlayState(final GalveraGenericVideoPlayerView.PlayerState state)
	{
		this.overlayStates.add(state);
	}

	/**
	 * Must run on the UI thread.
	 */
	protected void updateVisibility(final GalveraGenericVideoPlayerView.PlayerState state, final boolean controlsShown)
	{
		// For example, with states {PAUSED} and no overlay states, the overlay is shown in PAUSED
		// only when controlsShown is true. A state in overlayStates shows it whatever the flag.
		if((controlsShown && this.states.contains(state)) || this.overlayStates.contains(state))
		{
			show();
		}
		else
		{
			hide();
		}
	}

	@Override
	public void onStateChanged(final GalveraGenericVideoPlayerView playerView, final GalveraGenericVideoPlayerView.PlayerState state)
	{
		// Replaces the base rule, which ignores the controls.
		updateVisibility(state, playerView.controlsVisible);
	}
}
