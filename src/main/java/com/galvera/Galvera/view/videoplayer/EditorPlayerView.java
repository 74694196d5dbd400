/*
 * Player view for the editor that adds controls, trimmer, loading and error overlays in that
 * order, keeping the trimmer for the trim accessors. The trimmer receives playback progress on the
 * Timer thread, stores it in volatile fields and posts itself to the view's thread. There it moves
 * the tracker, updates the times and stops playback at the end of the selection. Slider presses
 * set dragging, which pauses tracker updates until a release seeks the player to the tracker's
 * position.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.components.ControlsOverlay;
import com.galvera.Galvera.view.videoplayer.components.ErrorOverlay;
import com.galvera.Galvera.view.videoplayer.components.LoadingOverlay;
import com.galvera.Galvera.view.videoplayer.components.TimelineOverlay;

/**
 * Player of the video editor: plays a local recording with play/pause controls and a trimmer whose
 * start and end handles select the part to keep. Playback stays inside the selection.
 */
public class EditorPlayerView extends GalveraGenericVideoPlayerView
{
	private final TrimmerOverlay	trimmer;

	public EditorPlayerView(final Context context)
	{
		super(context);
		addComponent(new ControlsOverlay(context));
		this.trimmer = (TrimmerOverlay) addComponent(new TrimmerOverlay(context));
		addComponent(new LoadingOverlay(context));
		addComponent(new ErrorOverlay(context));
	}

	/** Start of the selection as a fraction of the duration. */
	public float getTrimStart()
	{
		return this.trimmer.slider.getMinValue();
	}

	/** End of the selection as a fraction of the duration. */
	public float getTrimEnd()
	{
		return this.trimmer.slider.getMaxValue();
	}

	/** Selects the whole video again. */
	public void resetTrim()
	{
		this.trimmer.slider.setMinValue(0.0f);
		this.trimmer.slider.setMaxValue(1.0f);
		// The tracker returns to the start along with the handles.
		this.trimmer.slider.setValue(0.0f);
	}

	/** Shows the error view, e.g. when the recording cannot be found. */
	public void showError()
	{
		setState(PlayerState.ERROR);
	}

	/**
	 * The trimmer bar at the bottom: always visible, tracker follows playback, handles set the
	 * selection.
	 */
	static final class TrimmerOverlay extends VideoPlayerComponent implements GalveraRangeSlider.RangeSliderListener, Runnable
	{
		final View					rootView;
		final GalveraRangeSlider	slider;
		private final TextView		elapsedText;
		private final TextView		leftText;
		/**
		 * Written on the Timer thread and read in run() on the UI thread.
		 */
		private volatile int		position;
		private volatile int		duration;
		/**
		 * True between a press and its release, so progress ticks do not move the tracker while a
		 * finger is on it.
		 */
		private boolean				dragging	= false;

		TrimmerOverlay(final Context context)
		{
			super(context);
			this.rootView = this.inflateLayout(R.layout.galvera_editor_trimmer);
			this.slider = (GalveraRangeSlider) this.rootView.findViewById(R.id.editorRangeSlider);
			this.elapsedText = (TextView) this.rootView.findViewById(R.id.editorTimeElapsedTextView);
			this.leftText = (TextView) this.rootView.findViewById(R.id.editorTimeLeftTextView);
			this.slider.setShowMinMaxButtons(true);
			// The handles may pass the tracker; the tracker is pulled back into the selection.
			this.slider.setAllowMinMaxExceedValue(true);
			this.slider.setMinSelection(0.05f);
			this.slider.setListener(this);

			// Full-width bar aligned to the bottom of the player's layout.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.rootView.setLayoutParams(params);
		}

		private void showTimes(final int pos)
		{
			final int dur = this.player.getDuration();
			this.elapsedText.setText(TimelineOverlay.formatTime(pos));
			// The time left counts to the end of the selection, not of the video; e.g. max 0.8,
			// duration 10000 ms and pos 3000 give "-" plus formatTime(5000).
			this.leftText.setText("-" + TimelineOverlay.formatTime((int) (this.slider.getMaxValue() * dur) - pos));
		}

		/** Called on the Timer thread; the work is done in run(). */
		@Override
		public void onProgress(final GalveraGenericVideoPlayerView playerView, final int position, final int duration)
		{
			this.position = position;
			this.duration = duration;
			// Each posted run reads the latest stored values, even when several posts queue up.
			this.rootView.post(this);
		}

		@Override
		public void run()
		{
			final int dur = this.duration;
			// A zero duration would make the division below meaningless, so nothing is updated
			// until it is known.
			if(this.dragging || dur <= 0)
			{
				return;
			}
			// Playing past the end of the selection stops at its start.
			if(this.player.getState() == PlayerState.STARTED && this.position >= (int) (this.slider.getMaxValue() * dur))
			{
				// E.g. min 0.2, max 0.8, duration 10000: reaching 8000 pauses playback and seeks
				// back to 2000.
				this.player.pause();
				this.player.seekTo((int) (this.slider.getMinValue() * dur));
				return;
			}
			// Clamped to 1 in case the reported position runs past the duration.
			this.slider.setValue(Math.min((float) this.position / dur, 1.0f));
			showTimes(this.position);
		}

		private void seekToValue(final GalveraRangeSlider range)
		{
			// Every release ends dragging and seeks to the tracker, including handle releases
			// after the handle callbacks have pulled the tracker inside the selection.
			this.dragging = false;
			this.player.seekTo((int) (range.getValue() * this.player.getDuration()));
		}

		@Override
		public void onTrackerPressed()
		{
			this.dragging = true;
		}

		@Override
		public void onMinPressed()
		{
			this.dragging = true;
		}

		@Override
		public void onMaxPressed()
		{
			this.dragging = true;
		}

		@Override
		public void onValueChanged(final GalveraRangeSlider range)
		{
			showTimes((int) (range.getValue() * this.player.getDuration()));
		}

		@Override
		public void onMinValueChanged(final GalveraRangeSlider range)
		{
			// Moving the start past the tracker pushes the tracker along, so it stays inside the
			// selection.
			if(range.getValue() < range.getMinValue())
			{
				range.setValue(range.getMinValue());
			}
			showTimes((int) (range.getValue() * this.player.getDuration()));
		}

		@Override
		public void onMaxValueChanged(final GalveraRangeSlider range)
		{
			if(range.getValue() > range.getMaxValue())
			{
				range.setValue(range.getMaxValue());
			}
			showTimes((int) (range.getValue() * this.player.getDuration()));
		}

		@Override
		public void onTrackerReleased(final GalveraRangeSlider range)
		{
			seekToValue(range);
		}

		@Override
		public void onMinReleased(final GalveraRangeSlider range)
		{
			seekToValue(range);
		}

		@Override
		public void onMaxReleased()
		{
			// This callback carries no slider, so the field is used instead.
			seekToValue(this.slider);
		}

		@Override
		public View getContentView()
		{
			return this.rootView;
		}

		@Override
		public String getComponentName()
		{
			return "trimmer";
		}
	}
}
