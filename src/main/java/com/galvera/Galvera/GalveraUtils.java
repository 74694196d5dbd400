/*
 * Static helpers. toJsonValue and fromJsonValue convert recursively between Java maps, collections
 * and arrays and org.json values. jsonEquals compares two JSON objects through that conversion,
 * and mergeJson copies keys into a target object. The rest hash text with MD5, Base64-encode bytes
 * and write a JPEG thumbnail of a video. Failures in merging and thumbnails are logged as warnings
 * rather than thrown.
 */
package com.galvera.Galvera;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import com.galvera.Galvera.device.GalveraLog;

import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON conversion, hashing, encoding and thumbnail helpers.
 */
public final class GalveraUtils
{
	private GalveraUtils()
	{}

	/** Map to JSONObject, Collection or array to JSONArray, null to JSONObject.NULL, else unchanged. */
	public static Object toJsonValue(Object value)
	{
		if (value == null)
		{
			return JSONObject.NULL;
		}
		if (value instanceof Map)
		{
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				try
				{
					// Keys become strings through String.valueOf, so a null key becomes "null". An
					// entry whose put fails is skipped with a warning and the rest are kept.
					json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
				}
				catch (JSONException e)
				{
					GalveraLog.warning("Skipping JSON value " + entry.getKey() + ": " + e.getMessage());
				}
			}
			return json;
		}
		if (value instanceof Collection)
		{
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value)
			{
				array.put(toJsonValue(item));
			}
			return array;
		}
		// Arrays, including primitive ones, are read through reflection, so int[]{1, 2} becomes
		// [1,2].
		if (value.getClass().isArray())
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
			{
				array.put(toJsonValue(Array.get(value, i)));
			}
			return array;
		}
		// Strings, numbers, booleans and any other objects pass through unchanged.
		return value;
	}

	/** JSONObject to HashMap, JSONArray to ArrayList, JSONObject.NULL and null to null. */
	public static Object fromJsonValue(Object value)
	{
		if (value == null || value == JSONObject.NULL)
		{
			return null;
		}
		if (value instanceof JSONObject)
		{
			JSONObject json = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				// opt keeps nested JSON nulls as null values, so {"a":[1,null]} becomes {a=[1,
				// null]}.
				map.put(key, fromJsonValue(json.opt(key)));
			}
			return map;
		}
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
			{
				list.add(fromJsonValue(array.opt(i)));
			}
			return list;
		}
		return value;
	}

	/** Deep equality of two JSON objects. */
	public static boolean jsonEquals(JSONObject a, JSONObject b)
	{
		Object mapA = fromJsonValue(a);
		// The converted values are compared with equals. Two null objects are therefore equal,
		// while 1 and 1.0 held as Integer and Double are not.
		return mapA == null ? b == null : mapA.equals(fromJsonValue(b));
	}

	public static String base64Encode(byte[] data)
	{
		// NO_WRAP keeps the output on one line with no line breaks. A null input gives null.
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String md5Hex(String text) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
		{
			// Masking with 0xff turns a negative byte into 0–255 before formatting, so -1 gives
			// "ff". The result is 32 lowercase hex digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Copies the keys of src into dst (src wins) and returns dst. With deep set, nested objects
	 * present in both are merged instead of replaced. A null src leaves dst unchanged.
	 */
	public static JSONObject mergeJson(boolean deep, JSONObject src, JSONObject dst)
	{
		if (dst == null)
		{
			// A null dst is replaced by a new object, which is returned even when src is null.
			dst = new JSONObject();
		}
		if (src == null)
		{
			return dst;
		}
		Iterator<String> keys = src.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Object value = src.opt(key);
			try
			{
				// Deep merge example: src {"a":{"x":1}} into dst {"a":{"y":2}} gives
				// {"a":{"x":1,"y":2}}. Without deep, dst's "a" becomes {"x":1}. In both cases dst
				// is changed in place.
				if (deep && value instanceof JSONObject && dst.opt(key) instanceof JSONObject)
				{
					mergeJson(true, (JSONObject) value, dst.getJSONObject(key));
				}
				else
				{
					dst.put(key, value);
				}
			}
			catch (JSONException e)
			{
				GalveraLog.warning("Could not merge key " + key + ": " + e.getMessage());
			}
		}
		return dst;
	}

	/** Writes a JPEG frame of the video to thumbPath; false when no frame could be made or written. */
	public static boolean createVideoThumbnail(String videoPath, String thumbPath)
	{
		FileOutputStream out = null;
		try
		{
			// A null bitmap means no frame could be decoded, and no output file is created then.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap == null)
			{
				return false;
			}
			out = new FileOutputStream(thumbPath);
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The bitmap is recycled once it is compressed at JPEG quality 90. written is false if
			// compress failed.
			bitmap.recycle();
			return written;
		}
		catch (Exception e)
		{
			GalveraLog.warning("Could not create thumbnail for " + videoPath + ": " + e.getMessage());
			return false;
		}
		finally
		{
			// Once opened, the stream is closed on every path. Errors on close are ignored so they
			// cannot change the result.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{}
			}
		}
	}
}
