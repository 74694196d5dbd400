/*
 * Guards every checked auth call. Posted to the web view's thread, it compares the host of the
 * configured auth URL with the host of the page now shown, then either runs the wrapped callback
 * or answers the page with an error.
 */
package com.galvera.Galvera.communication;

import android.net.Uri;

import com.galvera.Galvera.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthHostCheck implements Runnable
{
	final WebAuthBridge bridge;
	final WebAuthBridge.Callback callback;
	final String callbackId;

	AuthHostCheck(WebAuthBridge webAuthBridge, String callbackId, WebAuthBridge.Callback callback)
	{
		this.bridge = webAuthBridge;
		this.callbackId = callbackId;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		Uri authUri = Uri.parse(Config.getString("kGalveraAuthURLKey"));
		Uri pageUri = Uri.parse(this.bridge.webView.getUrl());
		// Only the hosts are compared, ignoring case; scheme, port and path play no part, so http
		// and https pages on the same host both pass.
		if (authUri.getHost().equalsIgnoreCase(pageUri.getHost()))
		{
			this.callback.invoke();
			return;
		}

		JSONObject result = new JSONObject();

		try
		{
			result.put("error", "accessing auth interfaces is not allowed from host " + pageUri.getHost());
		}
		catch (JSONException e)
		{
		}

		this.bridge.webView.runJavascript(String.format("window.auth.callback_%s(%s)", this.callbackId, result));
	}
}
