/*
 * Player view that picks a playback URL for a Video at a chosen quality and feeds it to the
 * generic player, with a set of named overlay components. setVideo and setQuality are the entry
 * points. Both first notify the components that implement VideoListener or QualityListener, then
 * call setVideoSource with a start position and an autoplay flag. The view listens to the current
 * Video and refreshes controls on any change. It shares video and playbackStarted with
 * EventsOverlay so each video's view is reported once.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.os.Build;

import com.galvera.Galvera.communication.PlayerAnalyticsReporter;
import com.galvera.Galvera.data.ChangeListener;
import com.galvera.Galvera.data.Notifier;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.videoplayer.components.BottomBarOverlay;
import com.galvera.Galvera.view.videoplayer.components.ControlsOverlay;
import com.galvera.Galvera.view.videoplayer.components.EndscreenOverlay;
import com.galvera.Galvera.view.videoplayer.components.ErrorOverlay;
import com.galvera.Galvera.view.videoplayer.components.HeaderOverlay;
import com.galvera.Galvera.view.videoplayer.components.LoadingOverlay;
import com.galvera.Galvera.view.videoplayer.components.TimelineOverlay;

import java.util.Collection;

public final class VideoPlayerView extends GalveraGenericVideoPlayerView implements ChangeListener
{
	public static final Video.Quality	HIGH_QUALITY	= Video.Quality.HIGH;
	public static final Video.Quality	LOW_QUALITY		= Video.Quality.LOW;

	public static interface QualityListener
	{
		public void onQualityChanged(final Video.Quality quality);
	}

	public static interface VideoListener
	{
		public void onVideoChanged(final Video video);
	}

	Video				video;
	boolean				playbackStarted	= false;

	/**
	 * Defaults to LOW; the constructor may raise it, and setQuality changes it only when the
	 * current video has a URL for the new quality or no video is loaded.
	 */
	private Video.Quality	quality	= LOW_QUALITY;

	public VideoPlayerView(final Context context)
	{
		super(context);

		if(DeviceInfo.isMobileDataFast())
		{
			this.quality = HIGH_QUALITY;
		}

		// Runs after the network check, so on SDK 15 or lower LOW wins even on fast mobile data.
		if(Build.VERSION.SDK_INT <= 15)
		{
			this.quality = LOW_QUALITY;
		}

		addComponent(new TimelineOverlay(context));
		addComponent(new BottomBarOverlay(context));
		addComponent(new ControlsOverlay(context));
		addComponent(new HeaderOverlay(context));
		addComponent(new EndscreenOverlay(context));
		addComponent(new LoadingOverlay(context));
		addComponent(new ErrorOverlay(context));
		// EventsOverlay gets this view so it can read video and set playbackStarted.
		addComponent(new EventsOverlay(this, context));
	}

	/**
	 * Precondition: video is non-null. While status is null or "encoding" in any letter case, only
	 * fallbackUrl is used. Example: quality HIGH with no HIGH URL but a LOW URL returns the LOW
	 * one.
	 */
	private String getPreferredVideoFile()
	{
		final String status = this.video.status;
		if(status == null || status.equalsIgnoreCase("encoding"))
		{
			return this.video.fallbackUrl;
		}
		else
		{
			// Tries the chosen quality, then the other one, then medium, then the fallback file
			String playbackUrl = this.video.getUrl(this.quality);

			if(playbackUrl == null)
			{
				playbackUrl = this.video.getUrl(this.quality == HIGH_QUALITY ? LOW_QUALITY : HIGH_QUALITY);
			}

			if(playbackUrl == null)
			{
				playbackUrl = this.video.getUrl(Video.Quality.MEDIUM);
			}

			return playbackUrl == null ? this.video.fallbackUrl : playbackUrl;
		}
	}

	@Override
	public final void onChanged(final Notifier notifier, final String[] properties)
	{
		// Called for any property change on the current video, since setVideo registers this view
		// as that video's listener.
		refreshControls();
	}

	public final void setQuality(final Video.Quality quality)
	{
		// With no video loaded, any quality is accepted and stored for the next setVideo.
		if(this.video == null || this.video.getUrl(quality) != null)
		{
			this.quality = quality;
			// Every component implementing QualityListener is told before the source reloads.
			final Collection<VideoPlayerComponent> components = this.components.values();
			for(final VideoPlayerComponent component : components)
			{
				if(component instanceof VideoPlayerView.QualityListener)
				{
					((QualityListener) component).onQualityChanged(quality);
				}
			}

			// States other than STARTED, PAUSED and BUFFERING keep position 0 and no autoplay.
			// Example: STARTED at position 30000 reloads with (url, true, 30000), while PAUSED at
			// 30000 reloads paused at 30000.
			int pausePoint = 0;
			boolean shallPlay = false;
			if(this.state == PlayerState.STARTED)
			{
				pausePoint = getCurrentPosition();
				shallPlay = true;
			}
			else if(this.state == PlayerState.PAUSED)
			{
				pausePoint = getCurrentPosition();
				shallPlay = false;
			}
			else if(this.state == PlayerState.BUFFERING)
			{
				pausePoint = getCurrentPosition();
				shallPlay = this.autoPlay;
			}

			// After completion, or with no video yet, the source is not reloaded; the new quality
			// applies from the next setVideo.
			if(this.state != PlayerState.COMPLETED && this.video != null)
			{
				setVideoSource(getPreferredVideoFile(), shallPlay, pausePoint);
			}
		}
		else
		{
			// Reached only with a non-null video that has no URL for the requested quality; the
			// stored quality and the components stay unchanged.
			GalveraLog.info("No url for video " + this.video.id + " " + quality.name());
		}
	}

	@Override
	public final void pause()
	{
		super.pause();
	}

	@Override
	public final void play()
	{
		super.play();
	}

	public final Video.Quality getQuality()
	{
		return this.quality;
	}

	public final Video getVideo()
	{
		return this.video;
	}

	public final void setVideo(final Video video)
	{
		// playbackStarted is cleared only for a different id, so setting the same video again does
		// not report a second view.
		if(this.video != null)
		{
			if(video.id != this.video.id)
			{
				this.playbackStarted = false;
			}
		}

		// Moves the change listener from the old video to the new one, so onChanged only fires for
		// the video being played.
		if(this.video != null)
		{
			this.video.removeListener(this);
		}

		this.video = video;
		video.addListener(this);

		// Components learn about the new video before its source is loaded.
		final Collection<VideoPlayerComponent> components = this.components.values();
		for(final VideoPlayerComponent component : components)
		{
			if(component instanceof VideoPlayerView.VideoListener)
			{
				((VideoListener) component).onVideoChanged(video);
			}
		}

		PlayerAnalyticsReporter.trackVideoEvent(this, "enterPlaybackState", null);
		// A zero or negative resumePosition starts from 0; either way playback starts
		// automatically.
		if(video.resumePosition > 0)
		{
			setVideoSource(getPreferredVideoFile(), true, video.resumePosition);
		}
		else
		{
			setVideoSource(getPreferredVideoFile(), true, 0);
		}
	}
}
