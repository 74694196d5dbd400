/*
 * Answers the webapp's authorized_user request with the current account as JSON. When the account
 * store reports an error, it sends the error message under both the err and error keys.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.AccountStoreListener;

import org.json.JSONObject;

final class AuthorizedUserCallback implements AccountStoreListener
{

	final GalveraWebAppEventImplementation webApp;

	AuthorizedUserCallback( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final boolean onError( final Exception e )
	{
		final JSONObject response = new JSONObject();
		try
		{
			// Both keys get the same text. With org.json, a null message puts no key at all.
			response.put( "err", e.getMessage() );
			response.put( "error", e.getMessage() );
		}
		catch ( final Exception e1 )
		{

		}
		webApp.sendEvent( "authorized_user", response );
		return true;
	}

	@Override
	public final boolean onLogin( final Account account )
	{
		if ( account == null )
		{
			webApp.sendEvent( "authorized_user", new JSONObject() );
		}
		// The account JSON comes from AccountManager, not from the account argument.
		webApp.sendEvent( "authorized_user", AccountManager.getAccount().toJson() );
		return true;
	}

}
