/*
 * Sets the left margin of one slider image view to an x position captured at construction, then
 * sets its layout params again.
 */
package com.galvera.Galvera.view.videoplayer;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Moves one slider part to xPos. Positions live in the left margin, where the hit test and the
 * drag code read them.
 */
final class ViewPositionRunnable implements Runnable
{
	final GalveraRangeSlider	slider;
	final ImageView				view;
	final int					xPos;

	ViewPositionRunnable(final GalveraRangeSlider slider, final ImageView view, final int xPos)
	{
		this.slider = slider;
		this.view = view;
		this.xPos = xPos;
	}

	@Override
	public final void run()
	{
		// The cast works only while the view's params are RelativeLayout params; any other type
		// throws a ClassCastException.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.view.getLayoutParams();
		// xPos is used as given, with no clamping to the slider's width.
		params.leftMargin = this.xPos;
		this.view.setLayoutParams(params);
	}
}
