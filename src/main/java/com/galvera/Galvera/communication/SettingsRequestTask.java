package com.galvera.Galvera.communication;

import org.json.JSONObject;

/**
 * Posts the device info to the settings URL. SettingsLoadCallback handles the response and any
 * retries.
 */
final class SettingsRequestTask implements Runnable
{

	SettingsRequestTask()
	{

	}

	/**
	 * Builds the device info object to be sent to the server when
	 * updating settings and make the request
	 */
	@Override
	public final void run()
	{
		final JSONObject deviceInfo = GalveraSettings.collectDeviceInfo();
		// make the request
		ApiClient.request( ApiClient.HttpMethod.POST, GalveraSettings.getSettingsUrl(), deviceInfo, new SettingsLoadCallback( this ) );
	}
	
}
