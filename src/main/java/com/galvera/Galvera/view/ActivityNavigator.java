package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.view.videoplayer.GalveraVideoEditorActivity;

import org.json.JSONObject;

/**
 * This class is used to handle the activity launching for Galvera.
 * All launches are posted to the main thread.
 */
final public class ActivityNavigator {
	
	/**
	 * Enum to control the open type of an activity launch.
	 */
	public static enum OpenType {
		
		/**
		 * Always starts a new activity
		 */
		NEW_ACTIVITY,
		
		/**
		 * Opens the url in the currently shown Galvera activity
		 */
		CURRENT_ACTIVITY,
		
		/**
		 * If the current activity is an GalveraActivity it is handed the request as a result,
		 * otherwise a new activity is started
		 */
		OLD_OR_NEW_ACTIVITY
	}
	
	/**
	 * Opens the social modal activity
	 * @param url The relative url for the social view, will be appended to base url.
	 * @param openType The OpenType to use.
	 * @param listener An ActivityResultListener to comminicate with the caller. Can be null, if no communication is needed with the caller.
	 */
	public static void openSocial(String url, final OpenType openType, final ActivityResultListener listener) {
		// Every public entry point posts its task to the main looper, so the launch runs later on
		// the main thread. Tasks posted from one thread run in the order they were posted.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		
		// The url stays relative here; the task prefixes the base web url when it runs.
		Runnable task = new SocialOpenTask(url, openType, listener);
		mainHandler.post(task);
	}
	
	/**
	 * Opens the video player with the given video data
	 * @param videoData A videoData object returned from the API
	 * @param openType The OpenType to use, CURRENT_ACTIVITY is treated as NEW_ACTIVITY
	 * @param listener An ActivityResultListener to comminicate with the caller. Can be null, if no communication is needed with the caller.
	 */
	public static void openVideoPlayer(JSONObject videoData, final OpenType openType,
				final ActivityResultListener listener) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// videoData must be non-null, because the task serializes it with toString() when it runs.
		Runnable task = new VideoPlayerTask(videoData, openType, listener);
		mainHandler.post(task);
	}
	
	
	/**
	 * Opens the video editor for the given session id
	 * @param sessionId The session id to show.
	 * @param openType The OpenType to use, CURRENT_ACTIVITY is treated as NEW_ACTIVITY
	 * @param listener An ActivityResultListener to comminicate with the caller. Can be null, if no communication is needed with the caller.
	 */
	public static void openVideoEditor(String sessionId, final OpenType openType,
				final ActivityResultListener listener) {
		Handler mainHandler = new Handler(Looper.getMainLooper());				
		Runnable task = new VideoEditorTask(sessionId, openType, listener);
		mainHandler.post(task);
	}
	
	/**
	 * Opens the browser modal activity
	 * @param url The url to open
	 * @param openType The OpenType to use, ignored as a new activity is always started
	 * @param showToolbar Flag for showing the toolbar or not
	 * @param forceFullscreen Flag to force the activity on fullscreen mode
	 * @param listener An ActivityResultListener to comminicate with the caller. Can be null, if no communication is needed with the caller.
	 */
	public static void openBrowser(final String url, final OpenType openType, final boolean showToolbar, 
			final boolean forceFullscreen, final ActivityResultListener listener) {
		// Defaults: id -1, close button text "Cancel" and no end prefix.
		openBrowser(url, -1, "Cancel", openType, showToolbar, forceFullscreen, null, listener);
	}
	
	/**
	 * Opens the browser modal activity
	 * @param url The url to open
	 * @param id The id passed to the browser activity
	 * @param closeButtonText The text to show on the close button
	 * @param openType The OpenType to use, ignored as a new activity is always started
	 * @param showToolbar Flag for showing the toolbar or not
	 * @param forceFullscreen Flag to force the activity on fullscreen mode
	 * @param endPrefix Optional url prefix passed to the browser activity as end_prefix
	 * @param listener An ActivityResultListener to comminicate with the caller. Can be null, if no communication is needed with the caller.
	 */
	public static void openBrowser(final String url, final int id, final String closeButtonText, final OpenType openType,
			final boolean showToolbar, final boolean forceFullscreen, final String endPrefix, final ActivityResultListener listener) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable task = new BrowserTask(url, id, closeButtonText, openType, showToolbar, forceFullscreen, endPrefix, listener);
		mainHandler.post(task);
	}

	/**
	 * Opens the sharing modal activity
	 * @param openType The OpenType to use.
	 * @param listener An ActivityResultListener to comminicate with the caller. Can be null, if no communication is needed with the caller.
	 */
	public static void openSharingModal(OpenType openType, ActivityResultListener listener) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		
		Runnable task = new SharingModalTask("/sharing_modal", openType, listener);
		mainHandler.post(task);
	}
	
	/**
	 * Always starts a new browser activity
	 */
	private static final class BrowserTask extends OpenTask {
		private String url = null;
		private boolean showToolbar = true;
		private boolean forceFullscreen = false;
		private int flags;
		private int id = -1;
		private String closeButtonText = null;
		private String endPrefix = null;
		
		public BrowserTask(final String url, final int id, final String closeButtonText, final OpenType openType,
				final boolean showToolbar, final boolean forceFullscreen, final String endPrefix, ActivityResultListener listener) {
			super(openType, listener);
			// flags starts at 0. run() sets it to 32 only when forceFullscreen is set, and 32 is
			// the only non-zero value this task sends.
			this.flags = 0;
			this.url = url;
			this.showToolbar = showToolbar;
			this.forceFullscreen = forceFullscreen;
			this.id = id;
			this.closeButtonText = closeButtonText;
			this.endPrefix = endPrefix;
		}
		
		@Override
		public final void run() {
			super.run();
			if (forceFullscreen) {
				flags = 32;
			}
			
			// closeButtonText is put even when null. end_prefix is left out entirely when null, so
			// the browser activity sees it as absent.
			Intent browserIntent = IntentLauncher.createIntent(IntentLauncher.IntentType.BROWSER);
			browserIntent.putExtra("url", url);
			browserIntent.putExtra("flags", flags);
			browserIntent.putExtra("show_toolbar", showToolbar);
			browserIntent.putExtra("id", id);
			browserIntent.putExtra("closeButtonText", closeButtonText);
			if (endPrefix != null) {
				browserIntent.putExtra("end_prefix", endPrefix);
			}
			
			// The requested openType is overwritten, so the browser always opens as a new activity
			// whatever the caller passed.
			openType = OpenType.NEW_ACTIVITY;
			// Unlike the other tasks, this launch does not depend on a tracked current activity.
			if (browserIntent != null) {
				switch(openType) {
				case NEW_ACTIVITY:
					IntentLauncher.startActivityForResult(browserIntent, listener);
					break;
					
				default:
					GalveraLog.info("Unhandled openType: " + openType);
				break;
				}
			}
		}
	}
	
	/**
	 * Starts a new sharing modal activity or opens the url in the current open activity
	 */
	private final static class SharingModalTask extends OpenTask {
		private String url = null;
		private static int flags;
		
		public SharingModalTask(String url, OpenType openType, ActivityResultListener listener) {
			super(openType, listener);
			this.url = url;
			this.flags = 0;
		}
		
		@Override
		public final void run() {
			super.run();
			Intent socialIntent = IntentLauncher.createIntent(IntentLauncher.IntentType.SHARING_MODAL);
			// url is always "/sharing_modal" from openSharingModal, appended to the base web url.
			socialIntent.putExtra("url", Config.getString("kGalveraBaseWebUrlKey") + url);
			socialIntent.putExtra("flags", flags);
			
			Activity currentActivity = GalveraActivityTracker.getCurrentActivity();
			// An editor that was opened from the sharing modal forces OLD_OR_NEW_ACTIVITY,
			// whatever type was requested.
			if (currentActivity instanceof GalveraVideoEditorActivity) {
				if (currentActivity != null && currentActivity.getIntent() != null && currentActivity.getIntent().getExtras() != null &&
						currentActivity.getIntent().getExtras().getBoolean("openedFromSharingModal")) {
					openType = OpenType.OLD_OR_NEW_ACTIVITY;
				}
			}
			
			// The result bundle carries the relative path, not the full url.
			Bundle result = new Bundle();
			result.putString("path", url);
			
			// When no activity is tracked, the request is dropped without a log.
			if (socialIntent != null && currentActivity != null) {
				switch(openType) {
				case NEW_ACTIVITY:
					IntentLauncher.startActivityForResult(socialIntent, listener);
				break;
				
				case OLD_OR_NEW_ACTIVITY:
					// Each task finishes with its own result code: social 50001, sharing 50002,
					// player 50003, editor 50004. Any activity that is not an Galvera activity
					// gets a new modal instead.
					if (currentActivity instanceof GalveraActivity) {
						((GalveraActivity)currentActivity).finishWithResult(50002, result);
					} else {
						IntentLauncher.startActivityForResult(socialIntent, listener);
					}
					break;
					
				// The shown web view is reused. The full url is read back from the intent, which
				// is built but never started on this path. A null controller drops the request
				// silently.
				case CURRENT_ACTIVITY:
					if (currentActivity != null && currentActivity instanceof GalveraActivity) {
						GalveraActivity galveraActivity = (GalveraActivity) currentActivity;
						NativeOverlayView controller = galveraActivity.getController();
						if (controller != null) {
							String openUrl = socialIntent.getStringExtra("url");
							controller.setUrl(openUrl);
						}
					} else {
						GalveraLog.info("Could not open in current activity, something in the flow could be broken");
					}
					break;
					
				default:
					GalveraLog.info("Unhandled openType: " + openType);
					break;
				}
			}
		}
	}
	
	/**
	 * Starts a new social modal activity or opens the url in the current open activity
	 */
	private final static class SocialOpenTask extends OpenTask {
		private String url = null;
		
		public SocialOpenTask(String url, OpenType openType, ActivityResultListener listener) {
			super(openType, listener);
			this.url = url;
		}
		
		@Override
		public final void run() {
			super.run();
			Intent socialIntent = IntentLauncher.createIntent(IntentLauncher.IntentType.SOCIAL);
			
			// The full url goes into the intent, but only the relative path goes into the result.
			String finalURL = Config.getString("kGalveraBaseWebUrlKey") + url;
			socialIntent.putExtra("url", finalURL);
			
			Activity currentActivity = GalveraActivityTracker.getCurrentActivity();		
			
			Bundle result = new Bundle();
			result.putString("path", url);
				
			if (socialIntent != null && currentActivity != null) {
				switch(openType) {
				case NEW_ACTIVITY:
					IntentLauncher.startActivityForResult(socialIntent, listener);
					break;
				
				// An Galvera activity is finished with 50001 and the path; otherwise a new
				// social modal starts.
				case OLD_OR_NEW_ACTIVITY:
					if (currentActivity instanceof GalveraActivity) {
						((GalveraActivity)currentActivity).finishWithResult(50001, result);
					} else {
						IntentLauncher.startActivityForResult(socialIntent, listener);
					}
					break;
					
				case CURRENT_ACTIVITY:
					if (currentActivity != null && currentActivity instanceof GalveraActivity) {
						GalveraActivity galveraActivity = (GalveraActivity) currentActivity;
						NativeOverlayView controller = galveraActivity.getController();
						if (controller != null) {
							String openUrl = socialIntent.getStringExtra("url");
							controller.setUrl(openUrl);
						}
					} else {
						GalveraLog.info("Could not open in current activity, something in the flow could be broken");
					}
					break;
					
				default:
					GalveraLog.info("Unhandled openType: " + openType);
					break;
				}
			}
		}
	}
	
	/**
	 * Starts a new VideoPlayer modal activity
	 */
	private final static class VideoPlayerTask extends OpenTask {
		private JSONObject videoData = null;
		
		public VideoPlayerTask(JSONObject videoData, OpenType openType, ActivityResultListener listener) {
			super(openType, listener);
			this.videoData = videoData;
		}
		
		@Override
		public final void run() {
			super.run();
			Intent videoIntent = IntentLauncher.createIntent(IntentLauncher.IntentType.VIDEO_PLAYER);	
			// videoData is serialized twice, once into the intent and once into the result bundle.
			videoIntent.putExtra("videoData", videoData.toString());
			
			Activity currentActivity = GalveraActivityTracker.getCurrentActivity();
			
			Bundle result = new Bundle();
			result.putString("videoData", videoData.toString());
			
			// The player cannot reuse the current activity, so CURRENT_ACTIVITY is mapped to
			// NEW_ACTIVITY before the switch.
			if (openType == OpenType.CURRENT_ACTIVITY) {
				openType = OpenType.NEW_ACTIVITY;
			}
			
			if (videoIntent != null && currentActivity != null) {
			
				switch(openType) {
				
				case NEW_ACTIVITY:
					IntentLauncher.startActivityForResult(videoIntent, listener);
				break;
					
				case OLD_OR_NEW_ACTIVITY:
					if (currentActivity instanceof GalveraActivity) {
						((GalveraActivity)currentActivity).finishWithResult(50003, result);
					} else {
						IntentLauncher.startActivityForResult(videoIntent, listener);
					}
					break;
					
				default:
					GalveraLog.info("Unhandled openType: " + openType);
					break;
				}
			}
		}
	}
	
	/**
	 * Starts a new VideoEditor modal activity
	 */
	private final static class VideoEditorTask extends OpenTask {
		private String sessionId = null;
		
		public VideoEditorTask(String sessionId, OpenType openType, ActivityResultListener listener) {
			super(openType, listener);
			this.sessionId = sessionId;
		}
		
		@Override
		public final void run() {
			super.run();
			Intent videoIntent = IntentLauncher.createIntent(IntentLauncher.IntentType.VIDEO_EDITOR);	
			videoIntent.putExtra("sessionId", sessionId);
			
			Activity currentActivity = GalveraActivityTracker.getCurrentActivity();
			if (currentActivity != null && videoIntent != null) {
				// An editor started over a ModalActivity is marked openedFromSharingModal.
				// SharingModalTask reads this flag to route a later sharing request back with
				// OLD_OR_NEW_ACTIVITY.
				if (currentActivity instanceof ModalActivity) {
					videoIntent.putExtra("openedFromSharingModal", true);
				}
			}
			
			Bundle result = new Bundle();
			result.putString("sessionId", sessionId);
			
			// As in the player, CURRENT_ACTIVITY becomes NEW_ACTIVITY.
			if (openType == OpenType.CURRENT_ACTIVITY) {
				openType = OpenType.NEW_ACTIVITY;
			}
			
			if (videoIntent != null && currentActivity != null) {
			
				switch(openType) {
				case NEW_ACTIVITY:
					IntentLauncher.startActivityForResult(videoIntent, listener);
				break;
					
				case OLD_OR_NEW_ACTIVITY:
					if (currentActivity instanceof GalveraActivity) {
						((GalveraActivity)currentActivity).finishWithResult(50004, result);
					} else {
						IntentLauncher.startActivityForResult(videoIntent, listener);
					}
					break;
					
				default:
					GalveraLog.info("Unhandled openType: " + openType);
					break;
				}
			}
		}
	}
	
	/**
	 * Base for all launch tasks: it holds the open type and the optional listener. run() does
	 * nothing, so subclasses can call super.run() first. Subclasses may overwrite openType inside
	 * run() before switching on it.
	 */
	private static class OpenTask implements Runnable {
		protected OpenType openType = null;
		protected ActivityResultListener listener = null;
		
		public OpenTask(OpenType openType, ActivityResultListener listener) {
			this.openType = openType;
			this.listener = listener;
		}
		
		@Override
		public void run() {			
		}
	}
}
