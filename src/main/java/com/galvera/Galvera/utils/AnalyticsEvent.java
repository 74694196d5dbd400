/*
 * Wraps a JSONObject as an analytics event. The constructor stamps it and queues it at once, so
 * creating an event is what submits it.
 */
package com.galvera.Galvera.utils;

import com.galvera.Galvera.communication.AnalyticsSession;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics record. It is stamped with the current analytics session id and time and queued
 * in AnalyticsSession when created; values put before the next flush are sent with it.
 */
public final class AnalyticsEvent
{
	public final JSONObject data;

	public AnalyticsEvent()
	{
		this(null);
	}

	public AnalyticsEvent(JSONObject data)
	{
		this.data = data != null ? data : new JSONObject();
		// A sessionId already in the data is kept, while timestamp is always overwritten with the
		// current time.
		if (!this.data.has("sessionId"))
		{
			put("sessionId", AnalyticsSession.getSessionId());
		}
		put("timestamp", System.currentTimeMillis());
		AnalyticsSession.queueEvent(this);
	}

	/**
	 * JSON errors, such as a non-finite number, are logged and that value is dropped instead of
	 * thrown.
	 */
	public void put(String key, Object value)
	{
		try
		{
			data.put(key, value);
		}
		catch (JSONException e)
		{
			GalveraLog.warning("Could not add analytics value " + key + ": " + e.getMessage());
		}
	}
}
