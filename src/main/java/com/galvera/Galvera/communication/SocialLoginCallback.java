/*
 * Reports a social login result to the webapp on an event named social_network_login: plus the
 * lowercased network name. On success the caller's payload gets access_token, scopes and
 * expires_at. On failure it gets the exception text.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.social.AuthListener;

import org.json.JSONException;
import org.json.JSONObject;

final class SocialLoginCallback implements AuthListener
{

	final GalveraWebAppEventImplementation webApp;
	final JSONObject payload;

	SocialLoginCallback( final GalveraWebAppEventImplementation _w, final JSONObject _p )
	{
		webApp = _w;
		payload = _p;
	}

	@Override
	public final void onError( final AuthListener.SocialNetwork network, final Exception e )
	{
		try
		{
			// Throwable.toString includes the exception class name as well as its message.
			payload.put( "error", e.toString() );
		}
		catch ( final JSONException e1 )
		{

		}
		// name() is lowercased, so a constant NAME becomes the event social_network_login:name.
		webApp.sendEvent( "social_network_login:" + network.name().toLowerCase(), payload );
	}

	@Override
	public final void onSuccess( final AuthListener.SocialNetwork network, 
			final String accessToken, final long expiresAt, final String scopes )
	{
		try
		{
			payload.put( "access_token", accessToken );
			payload.put( "scopes", scopes );
			payload.put( "expires_at", expiresAt );
		}
		catch ( final JSONException e )
		{

		}
		webApp.sendEvent( "social_network_login:" + network.name().toLowerCase(), payload );
	}
	
}
