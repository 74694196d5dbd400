/*
 * Runs once the host check has passed: it parses the page's JSON string and forwards the object to
 * the bridge's listener, if one is set. Nothing is sent back to the page.
 */
package com.galvera.Galvera.communication;

import org.json.JSONException;
import org.json.JSONObject;

final class ChangeTopBarAction implements WebAuthBridge.Callback
{
	final WebAuthBridge bridge;
	final String data;

	ChangeTopBarAction(WebAuthBridge webAuthBridge, String data)
	{
		this.bridge = webAuthBridge;
		this.data = data;
	}

	@Override
	public final void invoke()
	{
		try
		{
			JSONObject obj = new JSONObject(this.data);
			if (this.bridge.listener != null)
				this.bridge.listener.onMessage(obj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
