package com.galvera.Galvera.view;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONObject;

/**
 * Routes top bar input to the overlay controller.
 */
final class TopBarEventHandler implements TopBarView.TopBarListener
{
	final NativeOverlayView	controller;

	private int				tapCount	= 0;

	TopBarEventHandler(NativeOverlayView activity)
	{
		this.controller = activity;
	}

	@Override
	public final void onMenuButton()
	{
		if (controller.overlayController.isMenuOpen())
		{
			controller.closeMenu();
		}
		else
		{
			controller.openMenu();
		}
	}

	@Override
	public final void onDrag(float dragX)
	{
		if (!controller.menuSwipeDisabled)
		{
			controller.setSlideTranslation(dragX);
			// Counts drag events; fewer than two by drag end is treated as a tap.
			++tapCount;
		}
	}

	@Override
	public final void onTopBarAction(String actionId)
	{
		JSONObject message = new JSONObject();
		try
		{
			message.put("id", actionId);
		}
		catch (Exception e)
		{
			GalveraLog.warning("Could not create data with id: " + actionId);
			return;
		}
		controller.sendEvent("topbar_action", message);
	}

	@Override
	public final void onClose()
	{
		Galvera.hideGalvera();
	}

	@Override
	public final void onDragEnd(float dragX)
	{
		if (!controller.menuSwipeDisabled)
		{
			// Uses integer half of the side menu width. 301 px gives 150, so a drag of 150 or more
			// calls openMenu.
			if (dragX >= controller.overlayController.sideMenu.contentView.getWidth() / 2)
			{
				controller.openMenu();
			}
			else
			{
				controller.closeMenu();
			}
		}
		// A tap with the menu closed is sent to the web view. With the menu open it calls closeMenu
		// after any drag result.
		if (tapCount < 2 && !controller.overlayController.isMenuOpen())
		{
			controller.overlayController.webView.sendEvent("topbar_tap", new JSONObject());
		}
		else if (tapCount < 2 && controller.overlayController.isMenuOpen())
		{
			controller.closeMenu();
		}
	}

	@Override
	public final void resetTapCount()
	{
		tapCount = 0;
	}

	@Override
	public final void onOverlayClick()
	{
		controller.hideOverlay();
	}

}
