/*
 * Main-thread half of DelayedTitleTask: it applies the stored component state, then the title
 * text, and cancels the top bar's close timer.
 */
package com.galvera.Galvera.view;

final class UpdateTitleRunnable implements Runnable
{
    final DelayedTitleTask task;

    UpdateTitleRunnable(DelayedTitleTask delayedTitleTask)
    {
        task = delayedTitleTask;
    }

    @Override
    public final void run()
    {
        task.topBar.setComponentState(task.state);
        task.topBar.labelView.setText(task.title);
        task.topBar.cancelCloseTimer();
    }
}
