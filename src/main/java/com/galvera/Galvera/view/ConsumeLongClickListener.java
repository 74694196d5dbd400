/*
 * Swallows every long click by returning true, so the view's own long-press handling never runs.
 */
package com.galvera.Galvera.view;

import android.view.View;

final class ConsumeLongClickListener implements View.OnLongClickListener
{
	final GalveraWebView webView;

	ConsumeLongClickListener(GalveraWebView v)
	{
		webView = v;
	}
	
	@Override
	public final boolean onLongClick(View v) {
	    return true;
	}
}
