/*
 * Receives the result of the browser social login and answers the page's auth callback. The cancel
 * code sends an error object; the data code parses the Bundle's data string as JSON and forwards
 * it.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

final class SocialLoginResult implements ActivityResultListener
{
	final WebAuthBridge bridge;
	final String callbackId;

	SocialLoginResult(WebAuthBridge webAuthBridge, String callbackId)
	{
		this.bridge = webAuthBridge;
		this.callbackId = callbackId;
	}

	@Override
	public final void onActivityResult(int resultCode, Intent intent, Bundle data)
	{
		// 50005: the user cancelled the login
		if (resultCode == 50005)
		{
			JSONObject result = new JSONObject();

			try
			{
				result.put("error", "user cancelled");
			}
			catch (JSONException e)
			{
			}

			this.bridge.webView.runJavascript(String.format("window.auth.callback_%s(%s)", this.callbackId, result));
		}
		// 50006: the login finished with result data
		else if (resultCode == 50006)
		{
			// data is the Bundle passed on by ResultForwarder, and a missing or empty string gives
			// {}. Invalid JSON, or any other result code, sends nothing, and the page's callback
			// gets no answer.
			String s = data.getString("data");
			JSONObject result;

			try
			{
				result = (s != null) && (s.length() > 0) ? new JSONObject(s) : new JSONObject();
				this.bridge.webView.runJavascript(String.format("window.auth.callback_%s(%s)", this.callbackId, result));
			}
			catch (JSONException e)
			{
			}
		}
	}
}
