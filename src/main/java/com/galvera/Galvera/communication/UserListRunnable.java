package com.galvera.Galvera.communication;

final class UserListRunnable implements Runnable
{
	final GalveraWebAppEventImplementation webApp;

	UserListRunnable( final GalveraWebAppEventImplementation _w )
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
