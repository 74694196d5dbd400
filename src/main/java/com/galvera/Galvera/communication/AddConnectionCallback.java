/*
 * Reports the result of adding a connection to the webapp as an add_connection event. It reuses
 * the payload passed in by the caller and adds success, plus the error text on failure.
 */
package com.galvera.Galvera.communication;

import org.json.JSONException;
import org.json.JSONObject;

final class AddConnectionCallback implements com.galvera.Galvera.account.ConnectionResultListener
{

	final GalveraWebAppEventImplementation webApp;

	final JSONObject payload;

	AddConnectionCallback( final GalveraWebAppEventImplementation _w, final JSONObject _p )
	{
		webApp = _w;
		payload = _p;
	}

	@Override
	public final boolean onSuccess()
	{
		try
		{
			payload.put( "success", true );
		}
		catch ( final JSONException e )
		{
			e.printStackTrace();
		}
		// The event is still sent if the put failed, so the webapp gets a reply either way.
		webApp.sendEvent( "add_connection", payload );
		return true;
	}

	@Override
	public final boolean onError( final Exception e )
	{
		try
		{
			payload.put( "error", e.getMessage() );
			payload.put( "success", false );
		}
		catch ( final JSONException e1 )
		{
			e1.printStackTrace();
		}
		webApp.sendEvent( "add_connection", payload );
		return true;
	}

}
