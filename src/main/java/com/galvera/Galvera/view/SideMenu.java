/*
 * Menu panel that shows a list of SideMenuButton rows and turns a click on one of them into a JSON
 * row for callback. setButtons fills itemsContainer and the buttons map together. Each button
 * reports its clicks through onActionClick with its action URL, and that URL is looked up in the
 * map to add the button's link target.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.device.GalveraLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The side menu column: lays out the SideMenuButton rows and reports a clicked row to callback.
 * Buttons are keyed by their action URL.
 */
public class SideMenu extends OverlayPanel implements SideMenuButton.OnActionListener
{
	public interface Callback
	{
		public void onRowSelected(JSONObject row);
	}

	/**
	 * Set by the owner; with no callback, a click only updates selectedButton.
	 */
	Callback callback = null;
	SideMenuButton selectedButton = null;
	Map<String, SideMenuButton> buttons = new HashMap<String, SideMenuButton>();
	private LinearLayout itemsContainer = null;

	public SideMenu(Context context)
	{
		super(context);
		setContentView(inflateLayout(R.layout.galvera_sidemenu));
	}

	/**
	 * The layout must hold sideMenuItemsContainer, a vertical LinearLayout.
	 */
	@Override
	public final void setContentView(View view)
	{
		super.setContentView(view);
		itemsContainer = (LinearLayout) contentView.findViewById(R.id.sideMenuItemsContainer);
	}

	/**
	 * Replaces the rows with the given buttons in order; null entries are skipped.
	 */
	public final void setButtons(ArrayList<SideMenuButton> list)
	{
		itemsContainer.removeAllViews();
		buttons.clear();
		for (SideMenuButton button : list)
		{
			if (button == null)
			{
				continue;
			}
			View row = button.contentView;
			// A view can have only one parent, so a row still attached elsewhere is detached
			// before it is added here.
			if (row.getParent() instanceof ViewGroup)
			{
				((ViewGroup) row.getParent()).removeView(row);
			}
			itemsContainer.addView(row);
			// Buttons that share a URL are all shown as rows, but the map keeps only the last of
			// them.
			buttons.put(button.actionUrl, button);
		}
	}

	@Override
	public final void onActionClick(String action)
	{
		// An unknown action gives null here, and the row then holds only the url.
		selectedButton = buttons.get(action);
		JSONObject row = new JSONObject();
		try
		{
			row.put("url", action);
			if (selectedButton != null && selectedButton.getLinkTarget() != null)
			{
				row.put("link_target", selectedButton.getLinkTarget());
			}
		}
		catch (Exception e)
		{
			// A failed put is logged, and the callback still receives the row as far as it was
			// built.
			GalveraLog.warning("Could not build side menu row: " + e.getMessage());
		}
		if (callback != null)
		{
			callback.onRowSelected(row);
		}
	}
}
