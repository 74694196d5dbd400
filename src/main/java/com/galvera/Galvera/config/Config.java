/*
 * Serves configuration strings by key from built-in defaults that a JVM system property of the
 * same name replaces at lookup time. It also holds small UI helpers: a lazily created main-thread
 * Handler, and dp-to-pixel conversion by the current activity's density with the system resources
 * as fallback, which the size IDs also go through.
 */
package com.galvera.Galvera.config;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.communication.GalveraActivityTracker;

import java.util.HashMap;

/**
 * SDK configuration values by key, plus small UI helpers. Each key has a built-in default; a Java
 * system property of the same name overrides it. API URLs end with "/", the base web URL does not,
 * and the default path starts with "/".
 */
public final class Config
{
	private static final HashMap<String, String> DEFAULTS = new HashMap<String, String>();
	private static Handler mainHandler;

	static
	{
		DEFAULTS.put("kGalveraAPIURLKey", "https://api.gamevideos.example/");
		DEFAULTS.put("kGalveraAppAPIURLKey", "https://api.gamevideos.example/app/");
		DEFAULTS.put("kGalveraAccessTokenURLKey", "https://api.gamevideos.example/oauth2/access_token");
		DEFAULTS.put("kGalveraAuthURLKey", "https://gamevideos.example/connect/authorize");
		DEFAULTS.put("kGalveraBaseWebUrlKey", "https://gamevideos.example");
		DEFAULTS.put("kGalveraDefaultPathKey", "/");
		DEFAULTS.put("kGalveraSocnetURLKey", "https://gamevideos.example/connect/socnet");
		DEFAULTS.put("kGalveraRedirectURIKey", "https://gamevideos.example/oauth2/callback");
	}

	private Config()
	{}

	/**
	 * The configured value, or null for an unknown key.
	 */
	public static String getString(String key)
	{
		// The property is read on every call, so one set later still takes effect; a key with
		// neither a default nor a property gives null.
		return System.getProperty(key, DEFAULTS.get(key));
	}

	/**
	 * Synchronized so that concurrent first calls share one Handler bound to the main looper.
	 */
	public static synchronized Handler getMainHandler()
	{
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static int dpToPx(int dp)
	{
		Activity activity = GalveraActivityTracker.getCurrentActivity();
		Resources res = activity != null ? activity.getResources() : Resources.getSystem();
		// Rounds to the nearest pixel; for example 40 dp at density 2.75 gives 110 px, and 32 dp
		// at density 1.5 gives 48 px.
		return Math.round(dp * res.getDisplayMetrics().density);
	}

	// Side menu icon sizes: 2001 with the menu collapsed (icons only), 2002 with it shown
	public static int getSizeDp(int sizeId)
	{
		switch (sizeId)
		{
			case 2001:
				return 32;
			case 2002:
				return 40;
			default:
				// Unknown IDs give 0 dp, which converts to 0 px.
				return 0;
		}
	}

	public static int getSizePx(int sizeId)
	{
		return dpToPx(getSizeDp(sizeId));
	}
}
