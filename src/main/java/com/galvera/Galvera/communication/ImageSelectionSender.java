/*
 * Sends the outcome of an image pick to the webapp as image_selected. On cancel the status is
 * cancelled. When bytes arrive, the status is ok and the Base64 JPEG data URL goes under data. It
 * behaves the same as ImageSelectionReceiver.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.GalveraUtils;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONObject;

final class ImageSelectionSender implements ImageCaptureListener
{

	final GalveraWebAppEventImplementation webApp;

	ImageSelectionSender( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void onCancelled()
	{
		final JSONObject payload = new JSONObject();
		try
		{
			payload.put( "status", "cancelled" );
			webApp.sendEvent( "image_selected", payload );
		}
		catch ( final Exception e )
		{
			// Exceptions from building or sending are swallowed after a log line.
			GalveraLog.info( "Could not send image to webapp!" );
		}
	}

	@Override
	public final void onImageReady( final byte[] imageData )
	{
		final String imgRes = GalveraUtils.base64Encode( imageData );

		// A null encoding result ends the call with no event for the webapp.
		if ( imgRes != null )
		{
			// echo to webview
			final JSONObject payload = new JSONObject();
			try
			{
				payload.put( "status", "ok" );
				// The space after the comma in the prefix is part of the string that is sent.
				final StringBuilder imageString = new StringBuilder();
				imageString.append( "data:image/jpg;base64, " );
				imageString.append( imgRes );
				payload.put( "data", imageString.toString() );
				webApp.sendEvent( "image_selected", payload );
			}
			catch ( final Exception e )
			{
				GalveraLog.info( "Could not send image to webapp!" );
			}
		}
	}

}
