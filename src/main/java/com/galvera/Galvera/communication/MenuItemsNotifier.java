/*
 * Runnable that refreshes the side menu in the web view from the web app's sidemenuItems; it holds
 * no state apart from the web app reference.
 */
package com.galvera.Galvera.communication;

/**
 * WebApp event dispatcher for changes to the sidemenu items
 */
final class MenuItemsNotifier implements Runnable
{
	final GalveraWebAppEventImplementation webApp;

	MenuItemsNotifier( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void run()
	{
		// Skipped once the web view is gone. sidemenuItems is read when this runs, not when it is
		// posted.
		if ( webApp.webView != null )
		{
			webApp.webView.updateMenuItems( webApp.sidemenuItems );
		}
	}
}
