/*
 * Reports a native social login to the page. It completes the JSON object prepared by
 * SocialLoginRequest, which already holds type, with either an error or the token fields, then
 * passes it to window.auth.callback_<id>.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.social.AuthListener;
import com.galvera.Galvera.communication.social.AuthListener.SocialNetwork;

import org.json.JSONException;
import org.json.JSONObject;

final class SocialLoginListener implements AuthListener
{
	final SocialLoginRequest req;
	final JSONObject result;

	SocialLoginListener(SocialLoginRequest socialLoginRequest, JSONObject jSONObject)
	{
		this.req = socialLoginRequest;
		this.result = jSONObject;
	}

	@Override
	public final void onError(SocialNetwork type, Exception e)
	{
		try
		{
			this.result.put("error", e.toString());
		}
		catch (JSONException e2)
		{
		}

		this.req.bridge.webView.runJavascript(String.format("window.auth.callback_%s(%s)", this.req.callbackId, this.result));
	}

	@Override
	public final void onSuccess(SocialNetwork network, String accessToken, long tokenExpiry, String scopes)
	{
		try
		{
			this.result.put("access_token", accessToken);
			this.result.put("scopes", scopes);
			this.result.put("expires_at", tokenExpiry);
		}
		catch (JSONException e)
		{
		}

		this.req.bridge.webView.runJavascript(String.format("window.auth.callback_%s(%s)", this.req.callbackId, this.result));
	}
}
