/*
 * Connects the player's progress and buffering callbacks to a range slider and two time labels,
 * and turns slider drags into seeks. Progress is stored in volatile fields and applied in run(),
 * which is posted on the root view. While the user drags, the seeking flag stops progress from
 * moving the handle and keeps the bar visible. Release clears the flag and seeks to the chosen
 * fraction of the duration.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.VideoPlayerOverlay;

import java.util.Locale;

/**
 * Seek bar at the bottom of the player with elapsed and remaining time. Follows the controls.
 */
public final class TimelineOverlay extends VideoPlayerOverlay implements GalveraRangeSlider.RangeSliderListener, Runnable
{
	private final View					rootView;
	private final GalveraRangeSlider	slider;
	private final TextView				elapsedText;
	private final TextView				leftText;
	/**
	 * Written on the timer thread and read in run(), hence volatile.
	 */
	private volatile int				position;
	private volatile int				duration;
	/**
	 * True from tracker press to tracker release.
	 */
	private boolean						seeking	= false;

	public TimelineOverlay(final Context context)
	{
		super(context);
		this.rootView = this.inflateLayout(R.layout.galvera_video_timeline);
		this.slider = (GalveraRangeSlider) this.rootView.findViewById(R.id.videoRangeSlider);
		this.elapsedText = (TextView) this.rootView.findViewById(R.id.videoTimeElapsedTextView);
		this.leftText = (TextView) this.rootView.findViewById(R.id.videoTimeLeftTextView);
		this.slider.setListener(this);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.rootView.setLayoutParams(params);
		this.initView();
	}

	/**
	 * Milliseconds as m:ss, e.g. 75000 gives "1:15".
	 */
	public static String formatTime(final int millis)
	{
		// Negative input counts as zero and partial seconds are dropped, so 59999 gives "0:59".
		// Minutes do not roll over into hours, so 3725000 gives "62:05".
		final int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	private void showTimes(final int pos, final int dur)
	{
		this.elapsedText.setText(formatTime(pos));
		// Remaining time is duration minus position. For example, position 30000 of 75000 shows
		// "-0:45".
		this.leftText.setText("-" + formatTime(dur - pos));
	}

	/** Called on the Timer thread; the views are updated in run(). */
	@Override
	public final void onProgress(final GalveraGenericVideoPlayerView playerView, final int position, final int duration)
	{
		this.position = position;
		this.duration = duration;
		this.rootView.post(this);
	}

	@Override
	public final void run()
	{
		final int dur = this.duration;
		// A zero or negative duration skips the update, which avoids dividing by it.
		if(!this.seeking && dur > 0)
		{
			// Clamped at 1, so a position past the reported duration keeps the handle at the end.
			// For example, 30000 of 75000 gives 0.4.
			this.slider.setValue(Math.min((float) this.position / dur, 1.0f));
			showTimes(this.position, dur);
		}
	}

	@Override
	public final void onBufferingUpdate(final GalveraGenericVideoPlayerView playerView, final int percent)
	{
		// Percent 0 to 100 becomes a fraction 0 to 1, so 45 gives 0.45.
		this.slider.setStreamProgress(percent / 100.0f);
	}

	@Override
	public final void onTrackerPressed()
	{
		// Set before showControls, so the overridden updateVisibility already keeps the bar shown.
		this.seeking = true;
		this.player.showControls(false);
	}

	/** A dragged seek bar stays until it is released, even when the controls hide. */
	@Override
	protected final void updateVisibility(final GalveraGenericVideoPlayerView.PlayerState state, final boolean controlsShown)
	{
		super.updateVisibility(state, controlsShown || this.seeking);
	}

	@Override
	public final void onValueChanged(final GalveraRangeSlider range)
	{
		// The times follow the finger during a drag. For example, value 0.5 of 120000 shows "1:00"
		// and "-1:00".
		showTimes((int) (range.getValue() * this.player.getDuration()), this.player.getDuration());
	}

	@Override
	public final void onTrackerReleased(final GalveraRangeSlider range)
	{
		this.seeking = false;
		// The same fraction times getDuration, which is read at release time.
		this.player.seekTo((int) (range.getValue() * this.player.getDuration()));
	}

	// The timeline hides the min and max handles, so their callbacks never fire.
	@Override
	public final void onMinPressed()
	{
	}

	@Override
	public final void onMaxPressed()
	{
	}

	@Override
	public final void onMinValueChanged(final GalveraRangeSlider range)
	{
	}

	@Override
	public final void onMaxValueChanged(final GalveraRangeSlider range)
	{
	}

	@Override
	public final void onMinReleased(final GalveraRangeSlider range)
	{
	}

	@Override
	public final void onMaxReleased()
	{
	}

	@Override
	public final View getContentView()
	{
		return this.rootView;
	}

	@Override
	public final String getComponentName()
	{
		return "timeline";
	}
}
