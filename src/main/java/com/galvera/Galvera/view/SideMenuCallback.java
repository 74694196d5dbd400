/*
 * Relays a selected side-menu row to the web page, sending its JSON object as the
 * sidemenu_row_selected event.
 */
package com.galvera.Galvera.view;

import org.json.JSONObject;

final class SideMenuCallback implements SideMenu.Callback
{
	final NativeOverlayView controller;
	
	SideMenuCallback(NativeOverlayView c)
	{
		controller = c;
	}
	
	@Override
	public final void onRowSelected(JSONObject row) {
		controller.overlayController.webView.sendEvent("sidemenu_row_selected", row);
	}
}
