/*
 * Passes each touch event to the wrapped listener but always returns true, so the event counts as
 * consumed whatever the wrapped listener returns.
 */
package com.galvera.Galvera.view;

import android.view.MotionEvent;
import android.view.View;

final class ForwardingTouchListener implements View.OnTouchListener
{
	final View.OnTouchListener listener;
	final NativeOverlayView controller;
	
	ForwardingTouchListener(NativeOverlayView c, View.OnTouchListener l)
	{
		controller = c;
		listener = l;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		listener.onTouch(v, event);
		
		return true;
	}
}
