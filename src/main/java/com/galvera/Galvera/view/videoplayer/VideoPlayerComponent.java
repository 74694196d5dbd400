/*
 * Gives each player part a content view, a set of states it is visible in, and a reference back to
 * its player. attach stores the player, onAttached lays the view out, and the player's listener
 * events arrive through the VideoPlayerListener methods. onStateChanged is the only event with a
 * default action: it shows or hides the view by state membership. Subclasses narrow the state set
 * in their constructor before initView hides them.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.view.GalveraViewContext;

import java.util.EnumSet;

/**
 * A part of a player (overlay, bar, reporter) registered with addComponent under its component
 * name. It is shown in the states it lists (all states by default) and hidden in the others.
 */
public abstract class VideoPlayerComponent extends GalveraViewContext implements VideoPlayerListener
{
	/** The player this component is attached to; set by addComponent. */
	public GalveraGenericVideoPlayerView						player;
	/**
	 * Starts with every state, so a subclass that wants fewer states must clear the set first, as
	 * ControlsOverlay does before registering its own.
	 */
	protected final EnumSet<GalveraGenericVideoPlayerView.PlayerState>	states	= EnumSet.allOf(GalveraGenericVideoPlayerView.PlayerState.class);

	public VideoPlayerComponent(final Context context)
	{
		super(context);
	}

	public abstract String getComponentName();

	/**
	 * Adding a state that is already present changes nothing, as an EnumSet holds each value once.
	 */
	protected void registerState(final GalveraGenericVideoPlayerView.PlayerState state)
	{
		this.states.add(state);
	}

	/**
	 * Starts hidden; the first state delivered by addComponent decides the visibility.
	 */
	protected void initView()
	{
		hide();
	}

	public void attach(final GalveraGenericVideoPlayerView player)
	{
		this.player = player;
	}

	public void detach(final GalveraGenericVideoPlayerView player)
	{
		// Only the player this component is attached to can detach it; a detach from any other
		// player leaves the reference in place.
		if(this.player == player)
		{
			this.player = null;
		}
	}

	/**
	 * Called once the view is in the player; components registered earlier are there to lay out
	 * against.
	 */
	public void onAttached(final GalveraGenericVideoPlayerView player)
	{
		// The base updateLayout does nothing, so only subclasses that override it position
		// themselves here.
		updateLayout(player);
	}

	/** Sets the layout params of the content view relative to other components; none by default. */
	public void updateLayout(final GalveraGenericVideoPlayerView player)
	{
	}

	@Override
	public void onStateChanged(final GalveraGenericVideoPlayerView playerView, final GalveraGenericVideoPlayerView.PlayerState state)
	{
		// Membership alone decides. For example, a component with the default all-states set is
		// shown in every state.
		if(this.states.contains(state))
		{
			show();
		}
		else
		{
			hide();
		}
	}

	/**
	 * This callback and the ones below do nothing here; subclasses override the ones they need.
	 */
	@Override
	public void onSeekComplete(final GalveraGenericVideoPlayerView playerView)
	{
	}

	@Override
	public void onBufferingUpdate(final GalveraGenericVideoPlayerView playerView, final int percent)
	{
	}

	@Override
	public void onProgress(final GalveraGenericVideoPlayerView playerView, final int position, final int duration)
	{
	}

	@Override
	public void onPrepared()
	{
	}

	@Override
	public void onConfigurationChanged()
	{
	}

	@Override
	public void onCompleted()
	{
	}
}
