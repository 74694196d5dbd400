package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.data.GameData;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONObject;

/**
 * Opens a game's store page. It prefers the Play Store and falls back to a browser. It then sends
 * a store_open event to the shown Galvera web view.
 */
public final class StoreOpenTask implements Runnable {
	public static final class StoreMode {
		public static final int PLAY_STORE = 1;
		public static final int BROWSER = 2;
		private static final int[] VALUES = {
			PLAY_STORE,
			BROWSER,
		};
		
		public static int[] values()
		{
			return VALUES.clone();
		}
		protected StoreMode() {}
	}	
	
	
	private GameData gameData = null;
	private int openMode = 0;
	
	public StoreOpenTask(GameData gameData) {
		// Without gameData or its Play Store id, only the browser route with the external url is
		// used.
		if (gameData == null || gameData.playId == null) {
			GalveraLog.warning("Error in gameData: " + gameData);
			openMode = StoreMode.BROWSER;
		} else {
			openMode = StoreMode.PLAY_STORE;
		}
		this.gameData = gameData;
	}
	
	private static boolean openPlayStore(String playId) {
		Activity currentActivity = GalveraActivityTracker.getCurrentActivity();
		if (currentActivity != null) {
			try {
				currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playId)));
			} catch(Exception e) {
				GalveraLog.info("Couldn't start PlayStore intent!");
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	private static boolean openBrowser(String url) {
		Activity currentActivity = GalveraActivityTracker.getCurrentActivity();
		if (currentActivity != null) {
			try {
				currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch(Exception e) {
				GalveraLog.info("Couldn't start browser intent!");
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public final void run() {
		// openMode is 1 or 2 here, and the map returns the same value, so the case labels are the
		// mode constants.
		switch(StoreActionMap.actionIndexes[openMode - 1]) {
		case StoreMode.PLAY_STORE:
			boolean success = openPlayStore(gameData.playId);
			
			if (!success) {
				GalveraLog.info("Problems opening playstore in intent, trying browser");
				openBrowser(gameData.externalUrl);
			}
			break;
		case StoreMode.BROWSER:
			success = gameData != null && openBrowser(gameData.externalUrl);
			
			if (!success) {
				GalveraLog.info("Problems opening playstore in browser");
			}
			break;
		}
		
		// The event is sent whatever the outcome of the open attempt. A JSON failure, or no game
		// data, skips both the event and the reset below.
		JSONObject storeData = new JSONObject();
		try {
			storeData.put("external_id", gameData.externalId);
			storeData.put("external_url", gameData.externalUrl);
			storeData.put("play_id", gameData.playId);
		} catch (Exception e) {
			GalveraLog.warning("Error creating response: " + e.getMessage());
			return;
		}
		
		Activity currentActivity = GalveraActivityTracker.getCurrentActivity();
		if (currentActivity != null && currentActivity instanceof GalveraActivity) {
			GalveraActivity galveraActivity = (GalveraActivity) currentActivity;
			NativeOverlayView controller = galveraActivity.getController();
			if (controller != null) {
				controller.sendEvent("store_open", storeData);
			}
		}
		// Clearing the fields makes each instance single-use.
		this.gameData = null;
		this.openMode = 0;
	}
}
