/*
 * Turns a social login activity result into a social_network_login:<network> event. Result code
 * 50005 reports the error "user cancelled", and 50006 forwards the returned data JSON as the whole
 * payload. Any other code sends nothing.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.social.AuthListener;

import org.json.JSONException;
import org.json.JSONObject;

final class SocialLoginResultListener implements ActivityResultListener
{

	final GalveraWebAppEventImplementation webApp;
	
	final AuthListener.SocialNetwork network;

	SocialLoginResultListener( final GalveraWebAppEventImplementation _w,
			final AuthListener.SocialNetwork _n )
	{
		webApp = _w;
		network = _n;
	}

	@Override
	public final void onActivityResult( final int resultCode, final Intent data, final Bundle extras )
	{
		if ( resultCode == 50005 )
		{
			final JSONObject payload = new JSONObject();
			try
			{
				payload.put( "error", "user cancelled" );
			}
			catch ( final JSONException e )
			{

			}
			webApp.sendEvent( "social_network_login:" + network.name().toLowerCase(), payload );
		}
		else if ( resultCode == 50006 )
		{
			// extras is read with no null check, so a 50006 result must carry extras.
			final String values = extras.getString( "data" );
			try
			{
				// Empty or absent data gives an empty payload. Malformed data is dropped and no
				// event is sent.
				final JSONObject payload =
						values != null && values.length() > 0 ? new JSONObject( values ) : new JSONObject();
				webApp.sendEvent( "social_network_login:" + network.name().toLowerCase(), payload );
			}
			catch ( final JSONException e )
			{

			}
		}
	}

}
