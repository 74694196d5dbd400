/*
 * HorizontalScrollView that can hold one ScrollListener, set and read through its accessors, while
 * scrolling itself is left to the base class.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class GalveraHorizontalScrollView extends HorizontalScrollView {
	public static interface ScrollListener {

	}
	private ScrollListener scrollListener;
	
	public GalveraHorizontalScrollView(Context context) {
		super(context);
	}
	
	public GalveraHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalveraHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListener getScrollListener() {
		return scrollListener;
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Calling through keeps the base class's scroll change handling, which an override would
		// otherwise skip.
		super.onScrollChanged(x, y, oldx, oldy);
	}
	
	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
