/*
 * Receives the answer of FacebookHelper.checkPermission during a social login. When Facebook is
 * usable it logs in natively and reports through the given AuthListener; otherwise it falls back
 * to the bridge's browser login, keyed by the request's callback id.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.social.AuthListener;
import com.galvera.Galvera.communication.social.AuthListener.SocialNetwork;
import com.galvera.Galvera.communication.social.AvailabilityCallback;
import com.galvera.Galvera.communication.social.FacebookHelper;

final class FacebookCheckCallback implements AvailabilityCallback
{
	final SocialLoginRequest req;
	final AuthListener listener;
	final SocialNetwork network;

	FacebookCheckCallback(SocialLoginRequest socialLoginRequest, AuthListener authListener, SocialNetwork network)
	{
		this.req = socialLoginRequest;
		this.listener = authListener;
		this.network = network;
	}

	@Override
	public final void onResult(boolean available)
	{
		if (available)
		{
			FacebookHelper.login(this.listener);
			return;
		}

		this.req.bridge.launchSocialLogin(this.network, this.req.callbackId);
	}
}
