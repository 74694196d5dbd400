/*
 * Handles a video activity result in two independent steps. First, any data extra is parsed and
 * sent as a video_updated event. Then result code 50001 points the web view at the base web URL
 * plus the returned or default path, and other codes are logged.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoUpdatedListener implements ActivityResultListener
{

	final GalveraWebAppEventImplementation webApp;

	VideoUpdatedListener( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void onActivityResult( final int resultCode, final Intent data, final Bundle extras )
	{
		if ( extras != null && extras.containsKey( "data" ) )
		{
			try
			{
				// Malformed data skips the event, but the result code below is still handled.
				webApp.sendEvent( "video_updated", new JSONObject( extras.getString( "data" ) ) );
			}
			catch ( final JSONException e )
			{
				e.printStackTrace();
			}
		}

		switch ( resultCode )
		{
			case (50001):
				// Missing extras or a missing path fall back to the default path, which is appended
				// to the base web URL.
				final String targetPath = ( extras != null ? extras : Bundle.EMPTY ).getString( "path", Config.getString( "kGalveraDefaultPathKey" ) );
				// Without a web view the path is read but nothing is loaded.
				if ( webApp.webView != null )
				{
					// Plain concatenation adds no separator: base "X/" and path "feed" give
					// "X/feed", so the base URL or the path must supply the slash.
					webApp.webView.setUrl( new StringBuilder().append( Config.getString( "kGalveraBaseWebUrlKey" ) ).append( targetPath ).toString() );
				}
				break;

			default:
				GalveraLog.info( "Unhandled result code: " + resultCode );
				break;
		}
	}

}
