/*
 * Runnable that ends the upload state of a TopBarView. It hides the upload layout and then
 * reapplies the bar's model, building the model from the stored JSON if it does not exist yet.
 */
package com.galvera.Galvera.view;

import android.view.View;

import com.galvera.Galvera.model.TopBarData;

final class UploadCompletedRunnable implements Runnable
{
    final TopBarView topBar;

    UploadCompletedRunnable(TopBarView topBarView)
    {
        topBar = topBarView;
    }

    @Override
    public final void run()
    {
        topBar.uploadActive = false;
        // The upload flag and layout are reset even when there is no model to apply afterwards.
        topBar.uploadLayout.setVisibility(View.GONE);

        // The TopBarData is built from modelJson once and reused afterwards. setModel runs
        // under the model's lock.
        if (topBar.model == null && topBar.modelJson != null)
        {
            topBar.model = new TopBarData(topBar.modelJson);
        }

        if (topBar.model != null)
        {
            synchronized (topBar.model)
            {
                topBar.setModel(topBar.model);
            }
        }
    }
}
