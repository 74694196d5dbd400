/*
 * Runnable that pushes the web app's topbarData into the web view through updateTopbar; it carries
 * only a reference to the web app.
 */
package com.galvera.Galvera.communication;

/**
 * Webapp event dispatcher for changes to the topbarData object
 */
final class TopbarNotifier implements Runnable
{
	final GalveraWebAppEventImplementation webApp;

	TopbarNotifier( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void run()
	{
		// Skipped once the web view is gone. topbarData is read when this runs, not when it is
		// posted.
		if ( webApp.webView != null )
		{
			webApp.webView.updateTopbar( webApp.topbarData );
		}
	}
}
