/*
 * Chooses the login route after an availability check. If granted, it starts FacebookHelper.login
 * with the stored AuthListener. Otherwise it has the webapp open its OAuth flow for the stored
 * network.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.social.FacebookHelper;
import com.galvera.Galvera.communication.social.AuthListener;
import com.galvera.Galvera.communication.social.AvailabilityCallback;

final class SocialLoginPermissionCallback implements AvailabilityCallback
{

	final GalveraWebAppEventImplementation webApp;
	final AuthListener callback;
	final AuthListener.SocialNetwork network;

	SocialLoginPermissionCallback( final GalveraWebAppEventImplementation _w, 
			final AuthListener _c, final AuthListener.SocialNetwork _n )
	{
		webApp = _w;
		callback = _c;
		network = _n;
	}

	@Override
	public final void onResult( final boolean granted )
	{
		if ( granted )
		{
			FacebookHelper.login( callback );
		}
		else
		{
			// Only the network is passed on this route; the stored callback is not used here.
			webApp.openOauthFlow( network );
		}
	}

}
