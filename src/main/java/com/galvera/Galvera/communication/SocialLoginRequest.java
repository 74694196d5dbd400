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

	SocialLoginRequest(WebAuthBridge webAuthBridge, String str, String str2)
	{
		this.bridge = webAuthBridge;
		this.networkName = str;
		this.callbackId = str2;
	}

	@Override
	public final void invoke()
	{
		SocialNetwork softIf = SocialNetwork.fromValue(this.networkName);
		JSONObject data = new JSONObject();

		try
		{
			data.put("type", this.networkName);
			AuthListener listener = new SocialLoginListener(this, data);

			if ((softIf == SocialNetwork.FACEBOOK) && (FacebookHelper.isAvailable()))
				FacebookHelper.checkPermission(new FacebookCheckCallback(this, listener, softIf));
			else
				this.bridge.launchSocialLogin(softIf, this.callbackId);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
