/*
 * Reads an action-list request from JSON into public fields. Each items entry is read with
 * optString, so a missing entry becomes an empty string and the list length matches the array.
 */
package com.galvera.Galvera.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's show_action_list request: title, button titles and the cancel/destructive indexes
 * (-1 = none). id is -1 when missing, and items stays null without an "items" array.
 */
public class ActionListData
{
	public int id = -1;
	public String title = null;
	public List<String> items = null;
	public int cancelIndex = -1;
	public int destructiveIndex = -1;

	public ActionListData(JSONObject data)
	{
		id = data.optInt("id", -1);
		title = data.optString("title", null);
		JSONArray array = data.optJSONArray("items");
		if (array != null)
		{
			items = new ArrayList<String>(array.length());
			for (int i = 0; i < array.length(); i++)
			{
				items.add(array.optString(i, ""));
			}
		}
		// Neither index is checked against the size of items.
		cancelIndex = data.optInt("cancel_index", -1);
		destructiveIndex = data.optInt("destructive_index", -1);
	}
}
