/*
 * Copies one side-menu row's fields from JSON. Missing strings become null, and the icon shape
 * flags default to false.
 */
package com.galvera.Galvera.data;

import org.json.JSONObject;

/**
 * One row of the page's sidemenu_data array. url and action hold the same value, the row's action
 * URL; id falls back to it, since the side menu keys its buttons by that URL.
 */
public class SidemenuItem
{
	public String id;
	public String title;
	public String url;
	public String action;
	public String linkTarget;
	public String iconUrl;
	public String description;
	public String primaryBadge;
	public String secondaryBadge;
	public boolean roundedIcon;
	public boolean circleIcon;

	public SidemenuItem(JSONObject data)
	{
		title = data.optString("title", null);
		url = data.optString("url", null);
		action = url;
		// With no "id" key, the id falls back to the url; it is null when the row has neither.
		id = data.optString("id", url);
		linkTarget = data.optString("link_target", null);
		iconUrl = data.optString("icon_url", null);
		description = data.optString("description", null);
		primaryBadge = data.optString("primary_badge", null);
		secondaryBadge = data.optString("secondary_badge", null);
		// rounded_icon and circle_icon are read independently, and nothing here stops both from
		// being true.
		roundedIcon = data.optBoolean("rounded_icon", false);
		circleIcon = data.optBoolean("circle_icon", false);
	}
}
