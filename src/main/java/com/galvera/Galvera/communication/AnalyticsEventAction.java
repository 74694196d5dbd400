/*
 * Runs once the host check has passed: it parses the page's JSON string into an AnalyticsEvent,
 * flushes analytics, and then answers the page's callback.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.utils.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

final class AnalyticsEventAction implements WebAuthBridge.Callback
{
	final WebAuthBridge bridge;
	final String data;
	final String callbackId;

	AnalyticsEventAction(WebAuthBridge webAuthBridge, String data, String callbackId)
	{
		this.bridge = webAuthBridge;
		this.data = data;
		this.callbackId = callbackId;
	}

	@Override
	public final void invoke()
	{
		JSONObject result = new JSONObject();

		try
		{
			new AnalyticsEvent(new JSONObject(this.data));
			AnalyticsSession.flushAnalytics();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The reply is always an empty JSON object, including when the data failed to parse.
		this.bridge.webView.runJavascript(String.format("window.auth.callback_%s(%s)", this.callbackId, result));
	}
}
