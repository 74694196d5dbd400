/*
 * Runnable that changes the overlay layout so the top bar, web view and cover sit to the right of
 * the side menu instead of sliding over it. It then hides the menu button.
 */
package com.galvera.Galvera.view;

import android.widget.RelativeLayout;

/**
 * Holds only the overlay view; every view it moves is reached through overlayController.
 */
final class PlaceBesideMenuRunnable implements Runnable
{
	final NativeOverlayView	controller;

	PlaceBesideMenuRunnable(NativeOverlayView controller)
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		// Places the top bar, web view and cover right of the side menu. The rule needs the menu
		// view to have an id.
		RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) controller.overlayController.topBar.contentView.getLayoutParams();
		topLayoutParams.addRule(RelativeLayout.RIGHT_OF, controller.overlayController.sideMenu.contentView.getId());
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) controller.overlayController.webView.getLayoutParams();
		contentParams.addRule(RelativeLayout.RIGHT_OF, controller.overlayController.sideMenu.contentView.getId());
		// setLayoutParams is called again so the view requests a new layout with the added rule.
		controller.overlayController.webView.setLayoutParams(contentParams);
		RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) controller.overlayController.webViewCover.getLayoutParams();
		coverParams.addRule(RelativeLayout.RIGHT_OF, controller.overlayController.sideMenu.contentView.getId());
		controller.overlayController.webViewCover.setLayoutParams(coverParams);
		// hideMenuButton also makes updateTopBar hide the notification marker and allow the modal
		// icon.
		controller.overlayController.topBar.hideMenuButton();
	}

}
