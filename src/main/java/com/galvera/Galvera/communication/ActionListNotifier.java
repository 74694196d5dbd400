/*
 * Runnable that redraws the web view overlay from the web app's actionList, which is read when the
 * task runs rather than when it was created.
 */
package com.galvera.Galvera.communication;

final class ActionListNotifier implements Runnable
{
	final GalveraWebAppEventImplementation webApp;

	ActionListNotifier( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void run()
	{
		// Does nothing once the web view is gone. Clicks and selections go to
		// ActionListButtonListener.
		if ( webApp.webView != null )
		{
			webApp.webView.updateOverlay( webApp.actionList, new ActionListButtonListener( this ) );
		}
	}

}
