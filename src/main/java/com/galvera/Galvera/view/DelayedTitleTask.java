/*
 * A timer task that carries a top bar, a component state and a title. When the timer fires, it
 * posts an UpdateTitleRunnable to the main looper, so the views are only touched on the UI thread.
 */
package com.galvera.Galvera.view;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

final class DelayedTitleTask extends TimerTask
{
    final TopBarView topBar;
    final TopBarView.ComponentState state;
    final String title;

    DelayedTitleTask(TopBarView topBarView, TopBarView.ComponentState state, String title)
    {
        super();
        topBar = topBarView;
        this.state = state;
        this.title = title;
    }

    @Override
    public final void run()
    {
        new Handler(Looper.getMainLooper()).post(new UpdateTitleRunnable(this));
    }
}
