/*
 * Turns the browser activity's result into a browser_closed event on the caller's payload. Result
 * code 50006 adds the parsed data extra, and 50005 adds end_url. Any other code sends the payload
 * unchanged.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

final class BrowserClosedListener implements ActivityResultListener
{

	final GalveraWebAppEventImplementation webApp;
	final JSONObject payload;

	BrowserClosedListener( final GalveraWebAppEventImplementation _w, final JSONObject _p )
	{
		webApp = _w;
		payload = _p;
	}

	@Override
	public final void onActivityResult( final int resultCode, final Intent data, final Bundle extras )
	{
		try
		{
			if ( resultCode == 50006 )
			{
				final String values = extras.getString( "data" );
				// An absent or empty data string becomes an empty object instead of a parse error.
				final JSONObject json = values != null && values.length() > 0 ? new JSONObject( values ) : new JSONObject();
				payload.put( "data", json );
			}
			else if ( resultCode == 50005 )
			{
				payload.put( "end_url", extras.getString( "end_url" ) );
			}
			webApp.sendEvent( "browser_closed", payload );
		}
		catch ( final JSONException e )
		{
			// Malformed data JSON is left out; browser_closed is still sent.
			e.printStackTrace();
			webApp.sendEvent( "browser_closed", payload );
		}
	}

}
