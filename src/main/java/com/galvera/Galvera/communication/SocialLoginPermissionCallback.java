package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.social.FacebookHelper;
import com.galvera.Galvera.communication.social.PermissionRequestListener;
import com.galvera.Galvera.communication.social.SocialLoginListener;

final class SocialLoginPermissionCallback implements PermissionRequestListener
{

	final GalveraWebAppEventImplementation webApp;
	final SocialLoginListener callback;
	final SocialLoginListener.SocialNetwork network;

	SocialLoginPermissionCallback( final GalveraWebAppEventImplementation _w, 
			final SocialLoginListener _c, final SocialLoginListener.SocialNetwork _n )
	{
		webApp = _w;
		callback = _c;
		network = _n;
	}

	@Override
	public final void onPermissionResult( final boolean granted )
	{
		// Granted permission logs in through FacebookHelper with the stored callback. A refusal
		// opens the webapp's OAuth flow for the stored network.
		if ( granted )
		{
			FacebookHelper.login( callback );
		}
		else
		{
			webApp.openOauthFlow( network );
		}
	}

}
