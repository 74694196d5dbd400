/*
 * Invisible player component that reacts to state changes. At INIT it tracks a "playVideo" event
 * and posts DisableBottomBarTask. At STARTED it reports a view to the server at most once per
 * video, then posts EnableBottomBarTask to the main handler. The once-per-video rule rests on
 * VideoPlayerView.playbackStarted, which this class sets and setVideo clears when the video id
 * changes.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.communication.ApiClient;
import com.galvera.Galvera.communication.PlayerAnalyticsReporter;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.config.Config;

import org.json.JSONObject;

final class EventsOverlay extends VideoPlayerComponent
{
	final VideoPlayerView	videoPlayer;

	EventsOverlay(final VideoPlayerView videoPlayer, final Context context)
	{
		super(context);
		this.videoPlayer = videoPlayer;
	}

	@Override
	public final void onStateChanged(final GalveraGenericVideoPlayerView player, final GalveraGenericVideoPlayerView.PlayerState state)
	{
		if(state == GalveraGenericVideoPlayerView.PlayerState.INIT)
		{
			PlayerAnalyticsReporter.trackVideoEvent(((VideoPlayerView) this.player), "playVideo", null);
			Config.getMainHandler().post(new DisableBottomBarTask(this));
		}
		else if(state == GalveraGenericVideoPlayerView.PlayerState.STARTED)
		{
			final JSONObject videoData = new JSONObject();
			// The view is reported only once per video
			if(this.videoPlayer.video != null && !this.videoPlayer.playbackStarted)
			{
				try
				{
					videoData.put("video_id", this.videoPlayer.video.id);
				}
				catch(final Exception e)
				{
					GalveraLog.info("Could not generate video data");
				}
				// Set before the request is sent, so a later STARTED after a pause or buffering
				// does not send a second view request for the same video.
				this.videoPlayer.playbackStarted = true;
				ApiClient.request(ApiClient.HttpMethod.POST, Config.getString("kGalveraBaseWebUrlKey") + "/view", videoData, new ViewReportCallback(this));
			}

			Config.getMainHandler().post(new EnableBottomBarTask(this));
		}
	}

	@Override
	public final android.view.View getContentView()
	{
		// Returns no view, because this component only observes player state and has no view of
		// its own.
		return null;
	}

	@Override
	public final String getComponentName()
	{
		return "events";
	}
}
