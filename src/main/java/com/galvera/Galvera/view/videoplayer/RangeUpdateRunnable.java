/*
 * Runnable that resizes the highlighted time track of a GalveraRangeSlider from the current
 * margins of its handles or its tracker.
 */
package com.galvera.Galvera.view.videoplayer;

/**
 * Lays out the current time track: between the handle centres when min and max are shown (the
 * selection), otherwise from the track start to the tracker centre (the played part).
 */
final class RangeUpdateRunnable implements Runnable
{
	final GalveraRangeSlider	slider;

	RangeUpdateRunnable(final GalveraRangeSlider slider)
	{
		this.slider = slider;
	}

	@Override
	public final void run()
	{
		final GalveraRangeSlider s = this.slider;
		int left;
		int right;
		if(s.showMinMaxButtons)
		{
			// E.g. start handle at margin 40 and width 20 gives 50; end handle at 200 and width 20
			// gives 210, so the track is 160 wide.
			left = s.startPointParams.leftMargin + s.startPointWidth / 2;
			right = s.endPointParams.leftMargin + s.endPointWidth / 2;
		}
		else
		{
			left = s.startPointWidth / 2;
			right = s.trackerParams.leftMargin + s.trackerWidth / 2;
		}
		s.currentTimeTrackParams.leftMargin = left;
		// Math.max keeps the width at zero when the right point lies left of the start, such as a
		// tracker before the first handle centre.
		s.currentTimeTrackParams.width = Math.max(right - left, 0);
		s.currentTimeTrackView.setLayoutParams(s.currentTimeTrackParams);
	}
}
