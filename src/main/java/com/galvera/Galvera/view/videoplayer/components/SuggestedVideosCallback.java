/*
 * Receives the suggested-videos array requested by EndscreenOverlay.onVideoChanged and adds each
 * entry to that end screen's list.
 */
package com.galvera.Galvera.view.videoplayer.components;

import com.galvera.Galvera.communication.JsonArrayListener;
import com.galvera.Galvera.data.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SuggestedVideosCallback implements JsonArrayListener
{
	@Override
	public final void onProgress(final long progress)
	{
	}

	/**
	 * Errors are ignored, which leaves suggestionsRequested true until the next onVideoChanged
	 * resets it.
	 */
	@Override
	public final void onError(final Exception error)
	{
	}

	final EndscreenOverlay	endscreen;

	SuggestedVideosCallback(final EndscreenOverlay endscreen)
	{
		this.endscreen = endscreen;
	}

	@Override
	public final void onSuccess(final JSONArray data)
	{
		for(int i = 0; i < data.length(); ++i)
		{
			// Malformed entries are skipped and not counted; for example, eight items with one
			// failing give a suggestionCount of 7.
			try
			{
				final JSONObject videoData = data.getJSONObject(i);
				this.endscreen.addSuggestedVideo(new Video(videoData));

				++this.endscreen.suggestionCount;
			}
			catch(final JSONException e)
			{
			}
		}
		this.endscreen.suggestionsRequested = false;
	}
}
