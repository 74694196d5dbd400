/*
 * Parses a game JSON object into public fields. The nested profile, owner and icon objects are
 * built only when present. Absent strings become null rather than empty.
 */
package com.galvera.Galvera.data;

import org.json.JSONObject;

/**
 * A game record, as sent by the page's open_store and inside video data. Missing ints are -1.
 */
public class GameData
{
	/** A profile or owner reference; valid when it carries an id. */
	public static class Profile
	{
		public int id;
		public String name;

		public Profile(JSONObject data)
		{
			// A missing or non-numeric id gives -1, which isValid reports as invalid.
			id = data.optInt("id", -1);
			name = data.optString("name", null);
		}

		public boolean isValid()
		{
			return id >= 0;
		}
	}

	public static class Icon
	{
		public String url;

		public Icon(JSONObject data)
		{
			url = data.optString("url", null);
		}
	}

	public int id;
	public int profileId;
	public int userId;
	public int contentRating;
	public int videoCount;
	public Profile profile;
	public Profile owner;
	public String externalId;
	public String externalUrl;
	public String playId;
	public String packageName;
	public Icon icon;

	public GameData(JSONObject data)
	{
		id = data.optInt("id", -1);
		profileId = data.optInt("profile_id", -1);
		userId = data.optInt("user_id", -1);
		contentRating = data.optInt("content_rating", -1);
		videoCount = data.optInt("video_count", -1);
		// One local is reused for the three optional nested objects. Each stays null when its key
		// is missing or does not hold an object.
		JSONObject o = data.optJSONObject("profile");
		profile = o != null ? new Profile(o) : null;
		o = data.optJSONObject("owner");
		owner = o != null ? new Profile(o) : null;
		externalId = data.optString("external_id", null);
		externalUrl = data.optString("external_url", null);
		playId = data.optString("play_id", null);
		packageName = data.optString("package_name", null);
		o = data.optJSONObject("icon");
		icon = o != null ? new Icon(o) : null;
	}
}
