/*
 * Restores the full-width layout: the top bar gets new match-parent-width params that keep its
 * height, and the web view and its cover get match-parent width and height.
 */
package com.galvera.Galvera.view;

import android.widget.RelativeLayout;

final class ResetLayoutRunnable implements Runnable
{
	final NativeOverlayView	controller;

	ResetLayoutRunnable(NativeOverlayView controller)
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) controller.overlayController.topBar.contentView.getLayoutParams();
		// New params drop any RIGHT_OF rule added by PlaceBesideMenuRunnable. Only the top bar's
		// height is kept.
		topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topLayoutParams.height);
		controller.overlayController.topBar.contentView.setLayoutParams(topLayoutParams);
		// One params object is shared by the web view and its cover, so both fill their parent the
		// same way.
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		controller.overlayController.webView.setLayoutParams(contentParams);
		controller.overlayController.webViewCover.setLayoutParams(contentParams);
	}

}
