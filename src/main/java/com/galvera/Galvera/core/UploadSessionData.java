/*
 * Wraps the session JSON with null replaced by an empty object; toJson returns that same object,
 * not a copy.
 */
package com.galvera.Galvera.core;

import org.json.JSONObject;

/**
 * The server's answer to POST /sessions (holds at least "video"), kept as received.
 */
public final class UploadSessionData {
	private final JSONObject data;

	public UploadSessionData(JSONObject data) {
		this.data = data != null ? data : new JSONObject();
	}

	public final JSONObject toJson() {
		return data;
	}
}
