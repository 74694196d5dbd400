/*
 * Runs once AuthHostCheck has accepted the page's host, and answers the pending auth callback with
 * a JSON object whose allowed field is true by calling window.auth.callback_<id> in the web view.
 */
package com.galvera.Galvera.communication;

import org.json.JSONException;
import org.json.JSONObject;

final class AllowedCallback implements WebAuthBridge.Callback
{
	final WebAuthBridge bridge;
	final String callbackId;

	AllowedCallback(WebAuthBridge webAuthBridge, String callbackId)
	{
		this.bridge = webAuthBridge;
		this.callbackId = callbackId;
	}

	@Override
	public final void invoke()
	{
		JSONObject result = new JSONObject();

		try
		{
			result.put("allowed", true);
		}
		catch (JSONException e)
		{
		}

		this.bridge.webView.runJavascript(String.format("window.auth.callback_%s(%s)", this.callbackId, result));
	}
}
