/*
 * AuthListener that answers the web app's permission request. The JSONObject that came with the
 * request is reused as the reply and sent back through GalveraWebAppEventImplementation.sendEvent
 * once either callback fires.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.social.AuthListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the request payload in place with the updated token, or the error, and sends
 * social_network_ensure_permissions: followed by the network name in lower case.
 */
final class EnsurePermissionsCallback implements AuthListener
{
	final GalveraWebAppEventImplementation webApp;
	final JSONObject payload;
	/**
	 * The event name is built from this field, not from the type argument the callbacks receive.
	 */
	final SocialNetwork network;

	EnsurePermissionsCallback( final GalveraWebAppEventImplementation _w, final JSONObject _p, final SocialNetwork _n )
	{
		webApp = _w;
		payload = _p;
		network = _n;
	}

	@Override
	public final void onError( final SocialNetwork type, final Exception e )
	{
		try
		{
			// e.toString() carries the exception class as well as its message.
			payload.put( "error", e.toString() );
		}
		catch ( final JSONException e1 )
		{
		}
		// For FACEBOOK, for example, the event name is social_network_ensure_permissions:facebook.
		webApp.sendEvent( "social_network_ensure_permissions:" + network.name().toLowerCase(), payload );
	}

	@Override
	public final void onSuccess( final SocialNetwork type, final String accessToken, final long expiresAt, final String scopes )
	{
		try
		{
			// Because payload is changed in place, fields the request already carried stay in the
			// reply, and keys with the same name are overwritten.
			payload.put( "access_token", accessToken );
			payload.put( "scopes", scopes );
			payload.put( "expires_at", expiresAt );
		}
		catch ( final JSONException e )
		{
		}
		webApp.sendEvent( "social_network_ensure_permissions:" + network.name().toLowerCase(), payload );
	}
}
