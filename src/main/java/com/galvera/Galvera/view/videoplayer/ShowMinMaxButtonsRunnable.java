/*
 * Shows or hides the slider's start and end handles. It rewrites the handle widths and the margins
 * of the three tracks, sets every changed params object back on its view, and requests a layout.
 */
package com.galvera.Galvera.view.videoplayer;

import android.view.View;

/**
 * Shows or hides the start and end handles. Hidden handles take no width, so the tracker and the
 * tracks use the whole slider; onLayout then recomputes the range.
 */
final class ShowMinMaxButtonsRunnable implements Runnable
{
	final GalveraRangeSlider	slider;
	final boolean				show;

	ShowMinMaxButtonsRunnable(final GalveraRangeSlider slider, final boolean show)
	{
		this.slider = slider;
		this.show = show;
	}

	@Override
	public final void run()
	{
		final GalveraRangeSlider s = this.slider;
		s.showMinMaxButtons = this.show;
		// INVISIBLE, not GONE: the tracker drag reads the end handle's x.
		s.startPointView.setVisibility(this.show ? View.VISIBLE : View.INVISIBLE);
		s.endPointView.setVisibility(this.show ? View.VISIBLE : View.INVISIBLE);
		// The base widths are kept so that a later show can restore them. For example, a 40-pixel
		// start handle gives startPointWidth 40 when shown and 0 when hidden.
		s.startPointWidth = this.show ? s.startPointBaseWidth : 0;
		s.endPointWidth = this.show ? s.endPointBaseWidth : 0;
		s.startPointParams.width = s.startPointWidth;
		s.endPointParams.width = s.endPointWidth;
		// Tracks begin and end at the handle centres, so a 40-pixel handle gives a margin of 20,
		// and hidden handles give 0 on both sides.
		s.backgroundTrackParams.leftMargin = s.startPointWidth / 2;
		s.backgroundTrackParams.rightMargin = s.endPointWidth / 2;
		s.streamProgressTrackParams.leftMargin = s.startPointWidth / 2;
		s.currentTimeTrackParams.leftMargin = s.startPointWidth / 2;
		// The params objects were changed in place, so setLayoutParams is called again for each
		// view to apply the new values.
		s.startPointView.setLayoutParams(s.startPointParams);
		s.endPointView.setLayoutParams(s.endPointParams);
		s.backgroundTrackView.setLayoutParams(s.backgroundTrackParams);
		s.streamProgressTrackView.setLayoutParams(s.streamProgressTrackParams);
		s.currentTimeTrackView.setLayoutParams(s.currentTimeTrackParams);
		s.requestLayout();
	}
}
