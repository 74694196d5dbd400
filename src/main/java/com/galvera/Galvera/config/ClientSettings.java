/*
 * Builds the JSON object of client facts on each call: fixed platform and build values, OS version
 * and API level from Build, device model, hashed ID, form factor and connection from the device
 * helpers, whether recording is supported, and the API and base web URLs from Config.
 */
package com.galvera.Galvera.config;

import android.os.Build;

import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.DeviceSettings;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side facts handed to the social web app as window.settings.
 */
public final class ClientSettings
{
	private ClientSettings()
	{}

	public static JSONObject getSettings()
	{
		JSONObject settings = new JSONObject();
		try
		{
			settings.put("platform", "android");
			settings.put("build", 1600);
			settings.put("os_version", Build.VERSION.RELEASE);
			settings.put("api_level", Build.VERSION.SDK_INT);
			settings.put("device_model", DeviceInfo.getDeviceModel());
			settings.put("device_id", DeviceId.getAndroidIdHash());
			settings.put("tablet", DeviceInfo.isTablet());
			settings.put("small_screen", DeviceInfo.isSmallScreen());
			settings.put("connection", DeviceInfo.getConnectionType());
			// True only when the device state is SUPPORTED; every other state gives false.
			settings.put("recording_supported", DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED);
			settings.put("api_url", Config.getString("kGalveraAPIURLKey"));
			settings.put("base_url", Config.getString("kGalveraBaseWebUrlKey"));
		}
		catch (JSONException e)
		{
			GalveraLog.warning("Could not build client settings: " + e.getMessage());
		}
		// Always returns an object, never null; after a JSONException it holds only the keys put
		// before the failure.
		return settings;
	}
}
