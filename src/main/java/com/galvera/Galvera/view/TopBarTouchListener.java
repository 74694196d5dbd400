/*
 * Turns a horizontal drag into positions for the top bar's listener. A down event records the raw
 * x and the bar's current translation and resets the tap count. Move events report onDrag, and the
 * up event reports onDragEnd. Every event is consumed.
 */
package com.galvera.Galvera.view;

import android.view.MotionEvent;
import android.view.View;

final class TopBarTouchListener implements View.OnTouchListener
{
    final TopBarView topBar;
    private float downX = -1;
    private float startTranslation = 0;

    TopBarTouchListener(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent me)
    {
        if (me.getAction() == MotionEvent.ACTION_DOWN)
        {
            downX = me.getRawX();
            startTranslation = topBar.contentView.getTranslationX();

            if (topBar.listener != null)
            {
                topBar.listener.resetTapCount();
            }
        }

        float diffX = me.getRawX() - downX;

        // Start translation plus finger travel, clamped at 0. From a translation of 40, a travel
        // of -60 gives -20, which is reported as 0.
        float targetX = startTranslation + diffX;
        if (targetX < 0)
        {
            targetX = 0;
        }

        if (me.getAction() == MotionEvent.ACTION_MOVE && topBar.listener != null)
        {
            topBar.listener.onDrag(targetX);
        }

        if (me.getAction() == MotionEvent.ACTION_UP && topBar.listener != null)
        {
            topBar.listener.onDragEnd(targetX);
        }

        return true;
    }
}
