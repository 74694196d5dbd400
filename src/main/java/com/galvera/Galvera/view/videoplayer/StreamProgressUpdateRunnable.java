/*
 * Resizes the stream progress track to the buffered fraction of the track length, then sets its
 * layout params again.
 */
package com.galvera.Galvera.view.videoplayer;

/**
 * Sizes the stream progress track to the buffered part of the track.
 */
final class StreamProgressUpdateRunnable implements Runnable
{
	final GalveraRangeSlider	slider;

	StreamProgressUpdateRunnable(final GalveraRangeSlider slider)
	{
		this.slider = slider;
	}

	@Override
	public final void run()
	{
		// streamProgress is read as a fraction of the whole track. For example, 0.5 of a 600-pixel
		// track gives a width of 300, truncated toward zero.
		this.slider.streamProgressTrackParams.width = (int) (this.slider.streamProgress * this.slider.trackLength);
		this.slider.streamProgressTrackView.setLayoutParams(this.slider.streamProgressTrackParams);
	}
}
