/*
 * Keeps two maps of colour strings: fixed defaults, filled once in the static initializer from
 * key/value pairs, and a replaceable override map. getColor checks the overrides first and then
 * the defaults. Both methods lock the class, so a lookup never overlaps a replacement.
 */
package com.galvera.Galvera.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Theme colours by key, as strings Color.parseColor accepts. The host's setTheme map overrides
 * the built-in defaults (the same values as the galvera_theme_* colours in res).
 */
public final class ColorTheme
{
	private static final HashMap<String, String> DEFAULTS = new HashMap<String, String>();
	private static HashMap<String, String> theme = new HashMap<String, String>();

	static
	{
		// A flat array of alternating keys and values. It must keep an even length, since the loop
		// reads pairs[i + 1].
		String[] pairs = {
			"brand-core", "#1E88E5",
			"brand-primary", "#1E88E5",
			"splashscreen-bgcolor", "#212121",
			"topbar-color", "#FFFFFF",
			"topbar-icon-tint-color", "#FFFFFF",
			"topbar-icon-tint-color-highlighted", "#BBDEFB",
			"topbar-button-color", "#FFFFFF",
			"topbar-button-color-highlighted", "#BBDEFB",
			"topbar-button-bgcolor", "#1E88E5",
			"topbar-button-bgcolor-highlighted", "#0D47A1",
			"sidemenu-item-color", "#FFFFFF",
			"sidemenu-item-description-color", "#B0BEC5",
			"sidemenu-item-bgcolor", "#263238",
			"sidemenu-item-bgcolor-highlighted", "#455A64",
			"sidemenu-icon-tint-color", "#FFFFFF",
			"sidemenu-primary-badge-color", "#FFFFFF",
			"sidemenu-primary-badge-bgcolor", "#E53935",
			"sidemenu-secondary-badge-color", "#FFFFFF",
			"sidemenu-secondary-badge-bgcolor", "#607D8B" };
		for (int i = 0; i < pairs.length; i += 2)
		{
			DEFAULTS.put(pairs[i], pairs[i + 1]);
		}
	}

	private ColorTheme()
	{}

	/**
	 * Replaces the host's overrides; null clears them. Fed by Galvera.setTheme.
	 */
	public static synchronized void setTheme(Map<String, String> colors)
	{
		// The caller's map is copied, so later changes to it do not reach the theme.
		theme = colors != null ? new HashMap<String, String>(colors) : new HashMap<String, String>();
	}

	/**
	 * The override for key, else its default; null only for an unknown key.
	 */
	public static synchronized String getColor(String key)
	{
		// Example: with overrides {"topbar-color":"#000000"}, getColor("topbar-color") gives
		// "#000000", and getColor("brand-core") falls back to "#1E88E5".
		String value = theme.get(key);
		return value != null ? value : DEFAULTS.get(key);
	}
}
