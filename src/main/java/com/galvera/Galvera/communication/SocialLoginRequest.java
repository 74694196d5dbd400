/*
 * Runs once the host check has passed for a social login. It maps the network name to a
 * SocialNetwork and prepares a reply object holding type. Facebook, when available, goes through a
 * permission check; every other case goes to the bridge's browser login.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.social.AuthListener;
import com.galvera.Galvera.communication.social.AuthListener.SocialNetwork;
import com.galvera.Galvera.communication.social.FacebookHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class SocialLoginRequest implements WebAuthBridge.Callback
{
	final WebAuthBridge bridge;
	final String callbackId;
	final String networkName;

	SocialLoginRequest(WebAuthBridge webAuthBridge, String networkName, String callbackId)
	{
		this.bridge = webAuthBridge;
		this.networkName = networkName;
		this.callbackId = callbackId;
	}

	@Override
	public final void invoke()
	{
		SocialNetwork network = SocialNetwork.fromValue(this.networkName);
		JSONObject data = new JSONObject();

		try
		{
			data.put("type", this.networkName);
			AuthListener listener = new SocialLoginListener(this, data);

			// The listener is used only on the Facebook path; the browser path answers through
			// SocialLoginResult instead.
			if ((network == SocialNetwork.FACEBOOK) && (FacebookHelper.isAvailable()))
				FacebookHelper.checkPermission(new FacebookCheckCallback(this, listener, network));
			else
				this.bridge.launchSocialLogin(network, this.callbackId);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
