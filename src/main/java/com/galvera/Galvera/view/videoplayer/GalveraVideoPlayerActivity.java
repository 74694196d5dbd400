/*
 * Activity that fills the screen with a VideoPlayerView, loads it from the JSON video in the
 * intent and hands the updated video back as its result. The player is created before the data is
 * parsed, so onPause and onDestroy can use it even when parsing fails and the activity finishes.
 */
package com.galvera.Galvera.view.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.GalveraActivity;

import org.json.JSONObject;

/**
 * Full-screen player for one video, given as JSON in the "videoData" extra. Back returns the
 * current video's JSON under "data" (the web app gets it as "video_updated").
 */
public class GalveraVideoPlayerActivity extends GalveraActivity
{
	private VideoPlayerView	player	= null;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.player = new VideoPlayerView(this);
		setContentView(this.player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final Video video;
		try
		{
			// Unreadable data ends the activity before any video is set.
			video = new Video(new JSONObject(getIntent().getStringExtra("videoData")));
		}
		catch(final Exception e)
		{
			GalveraLog.warning("Could not read video data: " + e);
			finish();
			return;
		}
		this.player.setVideo(video);
	}

	@Override
	public void onBackPressed()
	{
		final Bundle result = new Bundle();
		final Video video = this.player.getVideo();
		// Without a video the result is still RESULT_OK, with an empty bundle.
		if(video != null)
		{
			// The result carries where the video stands; a finished video starts from the beginning next time.
			video.resumePosition = this.player.getState() == GalveraGenericVideoPlayerView.PlayerState.COMPLETED ? 0 : this.player.getCurrentPosition();
			result.putString("data", video.toJson().toString());
		}
		finishWithResult(Activity.RESULT_OK, result);
	}

	@Override
	protected void onPause()
	{
		if(this.player.isPlaying())
		{
			this.player.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		this.player.release();
		super.onDestroy();
	}
}
