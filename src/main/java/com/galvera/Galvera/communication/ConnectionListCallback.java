/*
 * Relays the result of a connection list request to the webapp as a connection_list event. The
 * payload holds either the connections array or the error message.
 */
package com.galvera.Galvera.communication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConnectionListCallback implements JsonArrayListener
{

	final GalveraWebAppEventImplementation webApp;

	ConnectionListCallback( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	/**
	 * Progress is dropped, so the webapp only hears the final outcome.
	 */
	@Override
	public final void onProgress( final long progress )
	{

	}

	@Override
	public final void onError( final Exception e )
	{
		final JSONObject payload = new JSONObject();
		try
		{
			payload.put( "error", e.getMessage() );
		}
		catch ( final JSONException e1 )
		{
			e1.printStackTrace();
		}
		// Both outcomes use the same event name, so the webapp tells them apart by the error or
		// connections key.
		webApp.sendEvent( "connection_list", payload );
	}

	@Override
	public final void onSuccess( final JSONArray response )
	{
		final JSONObject payload = new JSONObject();
		try
		{
			payload.put( "connections", response );
		}
		catch ( final JSONException e )
		{
			e.printStackTrace();
		}
		webApp.sendEvent( "connection_list", payload );
	}

}
