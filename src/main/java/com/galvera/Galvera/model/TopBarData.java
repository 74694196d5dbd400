/*
 * Parses the top-bar JSON into public fields. By default the top bar is shown and everything else
 * is off or null. isComplete tells whether the source was a partial update carrying only
 * show_notification. getData writes every field back, so a round trip keeps all values except an
 * unrecognised display_mode, which is dropped.
 */
package com.galvera.Galvera.model;

import org.json.JSONObject;

/**
 * Top-bar data model: the page's topbar_data event, or options set in code (built from null).
 * getData gives the fields back in the same keys the constructor reads.
 */
public class TopBarData
{
	public enum DisplayMode
	{
		LABEL, LOGO
	}

	public DisplayMode displayMode = null;
	public String title = null;
	public boolean showAction = false;
	public String actionTitle = null;
	public String actionId = null;
	public String iconUrl = null;
	public boolean showNotification = false;
	public boolean showTopBar = true;
	public boolean showLogo = false;
	public boolean showBackButton = false;
	public String closeButtonAction = null;
	public String closeButtonText = null;
	public boolean customBackButton = false;
	// False when the source only carried show_notification.
	private boolean complete = true;

	public TopBarData(JSONObject data)
	{
		// A null source keeps all field defaults, and complete stays true.
		if (data == null)
		{
			return;
		}
		String mode = data.optString("display_mode", null);
		// Matched without regard to case, so "LOGO" and "Logo" both give LOGO. Any other value
		// leaves displayMode null.
		if ("label".equalsIgnoreCase(mode))
		{
			displayMode = DisplayMode.LABEL;
		}
		else if ("logo".equalsIgnoreCase(mode))
		{
			displayMode = DisplayMode.LOGO;
		}
		title = data.optString("title", null);
		showAction = data.optBoolean("show_action", false);
		actionTitle = data.optString("action_title", null);
		actionId = data.optString("action_id", null);
		iconUrl = data.optString("icon_url", null);
		showNotification = data.optBoolean("show_notification", false);
		showTopBar = data.optBoolean("show_topbar", true);
		showLogo = data.optBoolean("show_logo", false);
		showBackButton = data.optBoolean("show_back_button", false);
		closeButtonAction = data.optString("close_button_action", null);
		closeButtonText = data.optString("close_button_text", null);
		customBackButton = data.optBoolean("custom_back_button_behaviour", false);
		// Example: {"show_notification":true} gives complete false;
		// {"show_notification":true,"title":"x"} gives true; {} gives true.
		complete = !(data.length() == 1 && data.has("show_notification"));
	}

	public boolean isComplete()
	{
		return complete;
	}

	public JSONObject getData()
	{
		JSONObject json = new JSONObject();
		try
		{
			if (displayMode != null)
			{
				// Written in lower case, the form the constructor matches.
				json.put("display_mode", displayMode.name().toLowerCase());
			}
			// org.json put with a null value removes the key, so null strings are left out of the
			// output.
			json.put("title", title);
			json.put("show_action", showAction);
			json.put("action_title", actionTitle);
			json.put("action_id", actionId);
			json.put("icon_url", iconUrl);
			json.put("show_notification", showNotification);
			json.put("show_topbar", showTopBar);
			json.put("show_logo", showLogo);
			json.put("show_back_button", showBackButton);
			json.put("close_button_action", closeButtonAction);
			json.put("close_button_text", closeButtonText);
			json.put("custom_back_button_behaviour", customBackButton);
		}
		catch (Exception e)
		{}
		return json;
	}
}
