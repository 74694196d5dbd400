/*
 * Builds a Video from the API JSON. It reads scalar fields with defaults, builds a UserProfile and
 * an optional GameData, and fills maps of file and thumbnail URLs. The original JSONObject is
 * kept, and toJson writes the like state and resume position back into it, so the same object
 * round-trips. setLiked is the one change path that notifies listeners through Notifier.
 */
package com.galvera.Galvera.data;

import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A video as the web API sends it. File urls are keyed by quality and thumbnails by size (lower
 * case enum names, e.g. "urls":{"high":..}). Changes to the like state are told to listeners.
 */
public class Video extends Notifier
{
	public enum Quality
	{
		LOW, MEDIUM, HIGH
	}

	public enum ThumbnailSize
	{
		SMALL, MEDIUM, LARGE
	}

	public int									id;
	public String								status;
	public String								title;
	public String								fallbackUrl;
	public int									resumePosition;
	public int									userId;
	public final UserProfile					uploader;
	public GameData								game;
	public int									gameId;
	public boolean								liked;
	public int									likeCount;
	public String								thumbnailBaseUrl;
	public final HashMap<ThumbnailSize, String>	thumbnailUrls	= new HashMap<ThumbnailSize, String>();
	private final HashMap<Quality, String>		urls			= new HashMap<Quality, String>();
	private final JSONObject					json;

	public Video(final JSONObject json) throws JSONException
	{
		this.json = json;
		// id is the only required field. getInt throws JSONException when it is missing, which
		// fails the whole construction.
		this.id = json.getInt("id");
		this.status = json.optString("status", null);
		this.title = json.optString("title", "");
		this.fallbackUrl = json.optString("fallback_url", null);
		this.resumePosition = json.optInt("resume_position", 0);
		this.userId = json.optInt("user_id", -1);
		this.gameId = json.optInt("game_id", -1);
		this.liked = json.optBoolean("liked", false);
		this.likeCount = json.optInt("like_count", 0);
		this.thumbnailBaseUrl = json.optString("thumbnail_base_url", "");

		// Always built, even without a "user" object, so uploader is never null.
		this.uploader = new UserProfile(json.optJSONObject("user"));
		final JSONObject gameData = json.optJSONObject("game");
		if(gameData != null)
		{
			this.game = new GameData(gameData);
		}
		final JSONObject files = json.optJSONObject("urls");
		// Each quality is looked up under its lower-case name, e.g. HIGH under "high". Other keys
		// in "urls" are ignored, and a missing "urls" object leaves the map empty.
		for(final Quality quality : Quality.values())
		{
			if(files != null && files.has(quality.name().toLowerCase()))
			{
				this.urls.put(quality, files.getString(quality.name().toLowerCase()));
			}
		}
		final JSONObject thumbnails = json.optJSONObject("thumbnail_urls");
		// The same lookup scheme as the file urls, e.g. SMALL under "small" in "thumbnail_urls".
		for(final ThumbnailSize size : ThumbnailSize.values())
		{
			if(thumbnails != null && thumbnails.has(size.name().toLowerCase()))
			{
				this.thumbnailUrls.put(size, thumbnails.getString(size.name().toLowerCase()));
			}
		}
	}

	/**
	 * Null when the video has no file of that quality.
	 */
	public String getUrl(final Quality quality)
	{
		return this.urls.get(quality);
	}

	/**
	 * Changes the like state and the count together and tells the listeners.
	 */
	public void setLiked(final boolean liked)
	{
		if(this.liked != liked)
		{
			this.liked = liked;
			// Example: with liked false and likeCount 10, setLiked(true) gives 11. A repeat call
			// with true changes nothing and sends no notice.
			this.likeCount += liked ? 1 : -1;
			notifyChanged("liked", "like_count");
		}
	}

	/**
	 * The data this video was built from, with the like state and resume position updated.
	 */
	public JSONObject toJson()
	{
		try
		{
			// Writes into the object passed to the constructor, so the caller's JSON is changed as
			// well.
			this.json.put("liked", this.liked);
			this.json.put("like_count", this.likeCount);
			this.json.put("resume_position", this.resumePosition);
		}
		catch(final JSONException e)
		{
			GalveraLog.warning("Could not update video data");
		}
		return this.json;
	}
}
