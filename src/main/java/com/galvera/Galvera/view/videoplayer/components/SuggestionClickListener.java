/*
 * Binds one suggested video at construction and passes it to the end screen's playVideo on each
 * tap, so each suggestion view needs its own instance.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.view.View;

import com.galvera.Galvera.data.Video;

/**
 * Plays the tapped suggested video in the same player.
 */
final class SuggestionClickListener implements View.OnClickListener
{
	final EndscreenOverlay	endscreen;
	final Video				video;

	SuggestionClickListener(final EndscreenOverlay endscreen, final Video video)
	{
		this.endscreen = endscreen;
		this.video = video;
	}

	@Override
	public final void onClick(final View v)
	{
		this.endscreen.playVideo(this.video);
	}
}
