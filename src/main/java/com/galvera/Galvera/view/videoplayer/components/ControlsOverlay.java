/*
 * Shows one centred button at a time: play while playback can start or resume, pause while
 * playing, and replay at the end. The base overlay decides from its state set and the controls
 * flag whether the group is visible. This class then picks which single button inside it is
 * visible, and a click drives the player.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;
import com.galvera.Galvera.view.videoplayer.VideoPlayerOverlay;

/**
 * Centred play, pause and replay buttons; only the one that fits the state is shown.
 */
public final class ControlsOverlay extends VideoPlayerOverlay implements View.OnClickListener
{
	private final View	rootView;
	private final View	playButton;
	private final View	pauseButton;
	private final View	replayButton;

	public ControlsOverlay(final Context context)
	{
		super(context);
		// Clears the default all-states set, so the overlay is hidden in every state not
		// registered below.
		this.states.clear();
		this.registerState(PlayerState.PREPARED);
		this.registerState(PlayerState.READY);
		this.registerState(PlayerState.STARTED);
		this.registerState(PlayerState.PAUSED);
		this.registerState(PlayerState.COMPLETED);

		this.rootView = this.inflateLayout(R.layout.galvera_video_control_buttons);
		this.playButton = this.rootView.findViewById(R.id.galveraControlPlayButton);
		this.pauseButton = this.rootView.findViewById(R.id.galveraControlPauseButton);
		this.replayButton = this.rootView.findViewById(R.id.galveraControlReplayButton);
		this.playButton.setOnClickListener(this);
		this.pauseButton.setOnClickListener(this);
		this.replayButton.setOnClickListener(this);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.rootView.setLayoutParams(params);
		this.initView();
	}

	@Override
	public final void onStateChanged(final GalveraGenericVideoPlayerView playerView, final PlayerState state)
	{
		// Runs first, so the group's visibility is settled before the buttons inside it are
		// switched.
		super.onStateChanged(playerView, state);
		// In a state outside these five, all three buttons are GONE; the group is hidden in those
		// states anyway.
		this.playButton.setVisibility(state == PlayerState.PREPARED || state == PlayerState.READY || state == PlayerState.PAUSED ? View.VISIBLE : View.GONE);
		this.pauseButton.setVisibility(state == PlayerState.STARTED ? View.VISIBLE : View.GONE);
		this.replayButton.setVisibility(state == PlayerState.COMPLETED ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onClick(final View v)
	{
		// Buttons are matched by identity against the three stored views.
		if(v == this.pauseButton)
		{
			this.player.pause();
		}
		else
		{
			if(v == this.replayButton)
			{
				// Replay seeks to the start and then falls through to play; the play button
				// resumes from the current position.
				this.player.seekTo(0);
			}
			this.player.play();
		}
	}

	@Override
	public final View getContentView()
	{
		return this.rootView;
	}

	@Override
	public final String getComponentName()
	{
		return "controls";
	}
}
