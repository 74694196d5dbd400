/*
 * Serves prefetched files to the web view. getResponse turns a request URL into a cache key, keeps
 * one PrefetchResource per key and returns that resource's response; null means the web view loads
 * the URL itself. Both clear methods delete the whole cache directory.
 */
package com.galvera.Galvera.communication;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.core.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

public final class PrefetchCache
{
	/**
	 * Entries are created on first request for a key and are never removed by this class.
	 */
	private static HashMap<String,PrefetchResource> prefetches = new HashMap<String,PrefetchResource>();
	private static int requestCount = 0;

	public static WebResourceResponse getResponse(String url)
	{
		String key = extractKey(url);
		if (key == null)
			return null;
		
		PrefetchResource prefetch;
		if (key != null)
		{
			if (!prefetches.containsKey(key))
			{
				prefetch = new PrefetchResource();
				prefetch.url = key;
				prefetches.put(key, prefetch);
			}
			else
			{
				prefetch = prefetches.get(key);
			}

			// A resource created just now has not loaded anything, so its first response is null.
			return prefetch.createResponse();
		}
		
		return null;
	}

	public static void clearCache()
	{
		FileUtils.deleteDirectory(FileUtils.getCacheDirectory());
	}

	private static String extractKey(String url)
	{
		URL parsedUrl = null;

		try
		{
			parsedUrl = new URL(url);
		}
		catch (Exception e)
		{
			return null;
		}

		// Only hosts ending in gamevideos.example whose URL mentions epkey or ep_key are
		// considered. The query is then searched for that parameter: ?a=1&epkey=clip.mp4 gives
		// clip.mp4. Values are used without URL decoding.
		if (!parsedUrl.getHost().endsWith("gamevideos.example") || (!url.contains("epkey") && !url.contains("ep_key")))
			return null;
		
		String queryString = parsedUrl.getQuery();
		if (queryString == null)
			return null;

		String query[] = queryString.split("&");
		
		for (String param : query)
		{
			String params[] = param.split("=");
			if (params.length < 2)
				continue;

			String key = params[0];
			String value = params[1];
			if ((key != null) && (key.equals("epkey") || key.equals("ep_key")))
			{
				return isInsideCacheDirectory(value) ? value : null;
			}
		}

		return null;
	}

	private static boolean isInsideCacheDirectory(String name)
	{
		try
		{
			String base = new File(FileUtils.getCacheDirectory() + "/").getCanonicalPath();
			String path = new File(FileUtils.getCacheDirectory() + "/" + name).getCanonicalPath();
			// Canonical paths resolve parts such as ../, so a name like ../x is rejected. The
			// trailing separator keeps a sibling directory such as cache2 from matching a base
			// named cache.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	public static void clearDiskCache()
	{
		FileUtils.deleteDirectory(FileUtils.getCacheDirectory());
	}
}
