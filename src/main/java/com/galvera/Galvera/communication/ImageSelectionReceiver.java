/*
 * Forwards an image pick to the webapp as an image_selected event. A cancel sends status
 * cancelled. Picked bytes are Base64 encoded into a JPEG data URL sent with status ok.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.GalveraUtils;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONObject;

final class ImageSelectionReceiver implements ImageCaptureListener
{
	final GalveraWebAppEventImplementation webApp;
	
	ImageSelectionReceiver( final GalveraWebAppEventImplementation _w )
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
			// Any failure while building or sending is only logged.
			GalveraLog.info( "Could not send image to webapp!" );
		}
	}

	@Override
	public final void onImageReady( final byte[] imageData )
	{
		
		final String imgRes = GalveraUtils.base64Encode( imageData );
		
		// If encoding yields null, no event is sent at all, neither ok nor cancelled.
		if ( imgRes != null )
		{
			// echo to webview
			final JSONObject payload = new JSONObject();
			try
			{
				payload.put( "status", "ok" );
				// The prefix keeps a space after the comma, so the value is
				// "data:image/jpg;base64, " followed by the encoded text.
				payload.put( "data", new StringBuilder().append( "data:image/jpg;base64, " ).append( imgRes ).toString() );
				webApp.sendEvent( "image_selected", payload );
			}
			catch ( final Exception e )
			{
				GalveraLog.info( "Could not send image to webapp!" );
			}
		}
		
	}
	
}
