/*
 * Answers with a user_authorized event. It sends the logged-in account as JSON, or the error
 * message under both err and error when the account store reports an error.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountStoreListener;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONObject;

final class UserAuthorizedCallback implements AccountStoreListener
{

	final GalveraWebAppEventImplementation webApp;

	UserAuthorizedCallback( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final boolean onError( final Exception e )
	{
		final JSONObject response = new JSONObject();
		try
		{
			response.put( "err", e.getMessage() );
			response.put( "error", e.getMessage() );
		}
		catch ( final Exception e1 )
		{
			// On failure the event is still sent, with whatever keys were already put.
			GalveraLog.warning( "Could not create authorized user response!" );
		}
		webApp.sendEvent( "user_authorized", response );
		return true;
	}

	@Override
	public final boolean onLogin( final Account account )
	{
		// account must be non-null here. This uses the passed account, unlike the authorized_user
		// callback, which reads AccountManager.
		webApp.sendEvent( "user_authorized", account.toJson() );
		return true;
	}

}
