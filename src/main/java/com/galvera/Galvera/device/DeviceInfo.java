/*
 * Answers device questions, such as screen size and layout, network type and speed, hardware
 * features, granted permissions, installed packages and root signs, by reading the activity
 * currently held by GalveraActivityTracker. Display metrics and screen layout are kept in static
 * fields once an activity can supply them. The static initializer tries to fill the metrics when
 * the class loads. checkDontKeepActivities reads the always-finish setting through reflection, and
 * when that setting is on it builds one shared AlertDialog. ShowDialogTask shows that dialog on
 * the UI thread and DismissListener clears it.
 */
package com.galvera.Galvera.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvera.Galvera.communication.GalveraActivityTracker;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Device queries read the activity current in GalveraActivityTracker; most return false, "none"
 * or -1 when there is none.
 */
public final class DeviceInfo {

	/**
	 * Starts at -1.0 and stays there until display metrics exist, so callers can receive -1.0,
	 * which isTablet treats as not a tablet.
	 */
	private static double screenInches = -1.0;
	/**
	 * Read from the first activity seen and then never refreshed, so a later configuration change
	 * is not picked up.
	 */
	private static int screenLayout = -1;
	/**
	 * Stays null until an activity supplies a window and display; once width or height is positive
	 * it is not read again.
	 */
	private static DisplayMetrics displayMetrics = null;

	/**
	 * Non-null while a warning dialog exists, which keeps repeated checks from stacking dialogs;
	 * DismissListener sets it back to null.
	 */
	static AlertDialog dialog;

	/**
	 * Whether the side menu slides animated; false jumps straight to the end position.
	 */
	public static boolean animationsEnabled = true;

	/**
	 * Set where the top bar's close button must stay hidden.
	 */
	public static boolean closeButtonHidden = false;

	static {
		// The class can load before any activity is tracked, in which case the metrics stay null
		// and getScreenInches retries later.
		initDisplayMetrics();
	}

	/**
	 * Check that "Don't keep activities" is not enabled. If it is,
	 * we show a dialog and print a warning in the log.
	 *
	 * @return true if "Don't keep activities" is enabled
	 */
	public static boolean checkDontKeepActivities() {
		Activity activity = GalveraActivityTracker.getCurrentActivity();
		// With no activity the context is null, every lookup is skipped and the method returns
		// false.
		Context ctx = (activity == null ? null : activity.getBaseContext());
		boolean dontKeepActivitiesEnabled = false;
		if (ctx != null) {
			String settingsTag = "System";
			// From API 17 the setting lives in Settings.Global, and before that in
			// Settings.System, so the nested class name becomes for example
			// "android.provider.Settings$Global".
			if (Build.VERSION.SDK_INT >= 17) {
				settingsTag = "Global";
			}
			// Convert android.provider.Settings.System.ALWAYS_FINISH_ACTIVITIES
			// to string using reflections javoodoo
			Class<?> Settings = null;
			try {
				Settings = Class.forName("android.provider.Settings");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Settings != null) {
				Class<?> SystemSettings = null;

				try {
					SystemSettings = Class.forName("android.provider.Settings" + "$" + settingsTag);
				} catch (Exception e) {
				}

				if (SystemSettings != null) {
					// Find method to get setting value
					Method getInt = null;

					try {
						// Picks the static getInt(ContentResolver, String, int) overload, which
						// takes a default value instead of throwing when the setting is absent.
						getInt = SystemSettings.getMethod("getInt",
								new Class[] {
								ContentResolver.class, String.class,
								int.class
							});
					} catch (Exception e) {
					}

					if (getInt != null) {
						try {
							// Call method to get this setting value
							int result = (Integer) getInt.invoke(
									null,
									new Object[] {
										ctx.getContentResolver(),
										"always_finish_activities",
										0
									});
							// A failure at any reflection step leaves the flag false, so the
							// setting is reported as disabled.
							dontKeepActivitiesEnabled = (result == 1);
						} catch (Exception e) {
						}
					}
				}

			}
		}

		// Show a dialog instructing user to disable the setting if it's enabled.
		if (dontKeepActivitiesEnabled) {
			GalveraLog.warning("Please turn off \"Do not keep activities\" setting from Settings > Developer options");
			// A dialog is built only if none is pending, but true is still returned while one is
			// already showing.
			if (DeviceInfo.dialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Galvera Couldn't Open");
				builder.setMessage("Please turn off \"Do not keep activities\" setting from Settings > Developer options");
				DeviceInfo.dialog = builder.create();
				DeviceInfo.dialog.setOnDismissListener(new DismissListener());
				// Posted with runOnUiThread because this check may run off the UI thread, and
				// dialogs must be shown on it.
				activity.runOnUiThread(new ShowDialogTask());
			}
			return true;
		}

		return false;
	}

	private static final boolean hasSystemFeature(Context context, String feature) {
		PackageManager pm = context.getPackageManager();
		FeatureInfo[] featuresList = pm.getSystemAvailableFeatures();
		// Scans every available feature by name; entries with a null name are skipped rather than
		// matched.
		for (FeatureInfo f : featuresList) {
			if (f.name != null && f.name.equals(feature)) {
				return true;
			}
		}
		return false;
	}

	public static final boolean isPackageInstalled(String packagename) {
		boolean packageFound = false;
		Activity activity = GalveraActivityTracker.getCurrentActivity();
		if (activity != null) {
			PackageManager pm = activity.getPackageManager();
			try {
				pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
				packageFound = true;
			} catch (PackageManager.NameNotFoundException e) {
				packageFound = false;
			}
		}
		return packageFound;
	}

	public static boolean hideCloseButton() {
		return closeButtonHidden;
	}

	public static boolean isTablet() {
		// The diagonal must exceed 6.7 inches: a 7.0 inch screen is a tablet, while 6.5 inches or
		// an unknown -1.0 is not.
		return getScreenInches() > 6.7;
	}

	private static final boolean hasPermission(Context context, String permission) {
		return (context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isSmallScreen() {
		// This reduces to isTablet() || inches <= 5.4, so 5.0 gives true, 6.0 gives false, 8.0
		// gives true, and an unknown -1.0 gives true.
		return !(!isTablet() && (getScreenInches() > 5.4));
	}

	public static boolean isMobileDataFast() {
		NetworkInfo ni = getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		// Wi-Fi counts as fast whatever its speed.
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			// 1xRTT, CDMA and EDGE are slow and the listed 3G/4G subtypes are fast; any unlisted
			// subtype and any other network type fall through to false.
			switch (ni.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return false;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return false;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return false;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return true;
			}
		}
		return false;
	}

	public static String getConnectionType() {
		NetworkInfo ni = getActiveNetworkInfo();
		if (ni != null) {
			// Only Wi-Fi and mobile are told apart; any other active type, like no network, yields
			// "none".
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "mobile";
			}
		}
		return "none";
	}

	public static double getScreenInches() {
		initDisplayMetrics();

		if (hasDisplayMetrics()) {
			// Each diagonal is worked out twice, once with the bucketed densityDpi and once with
			// the measured xdpi/ydpi, and the two results are averaged.
			double x = Math.pow((double) displayMetrics.widthPixels / displayMetrics.densityDpi, 2);
			double y = Math.pow((double) displayMetrics.heightPixels / displayMetrics.densityDpi, 2);
			// For example, 1080x1920 at densityDpi 480 gives sqrt(2.25²+4.0²)≈4.59, while
			// xdpi=ydpi=441 gives sqrt(2.449²+4.354²)≈5.00, so the stored value is ≈4.79.
			double inches = (Math.sqrt(x + y) + Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2)
					+ Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2))) / 2;
			screenInches = inches;
		}

		if (hasDisplayMetrics() && screenInches == -1.0) {
			screenInches = 4.5;
		}

		return screenInches;
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static int getScreenLayout() {
		Activity activity = GalveraActivityTracker.getCurrentActivity();
		// Only the first read is stored; later calls return it even after the activity goes away.
		if (activity != null && screenLayout == -1) {
			screenLayout = activity.getResources().getConfiguration().screenLayout;
		}

		return screenLayout;
	}

	public static boolean isWifiConnected() {
		NetworkInfo nInfo = getActiveNetworkInfo();

		// A mobile connection returns false here; only a Wi-Fi network that is actually connected
		// returns true.
		if (nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return nInfo.isConnected();
		} else {
			return false;
		}
	}

	public static boolean hasFrontCamera() {
		return hasSystemFeature(GalveraActivityTracker.getCurrentActivity().getBaseContext(), "android.hardware.camera.front");
	}

	public static boolean hasMicrophone() {
		return hasSystemFeature(GalveraActivityTracker.getCurrentActivity().getBaseContext(), "android.hardware.microphone");
	}

	public static boolean hasRecordAudioPermission() {
		return hasPermission(GalveraActivityTracker.getCurrentActivity().getBaseContext(), "android.permission.RECORD_AUDIO");
	}

	public static boolean hasCameraPermission() {
		return hasPermission(GalveraActivityTracker.getCurrentActivity().getBaseContext(), "android.permission.CAMERA");
	}

	public static boolean isRooted() {
		// get from build info
		boolean result = false;
		String buildTags = Build.TAGS;
		// A build signed with test keys is taken as rooted; the Superuser.apk file check runs only
		// when the tag check did not already decide.
		if (buildTags != null && buildTags.contains("test-keys")) {
			result = true;
		}
		//check if /system/app/Superuser.apk is present
		if (!result) {
			try {
				File file = new File("/system/app/Superuser.apk");
				if (file.exists()) {
					result = true;
				}
			} catch (Exception e1) {
			}
		}

		return result;
	}

	private static void initDisplayMetrics() {
		// Metrics with both width and height at or below zero count as missing, so filling is
		// retried on each call until a valid display is read.
		if (!hasDisplayMetrics()) {
			Activity activity = GalveraActivityTracker.getCurrentActivity();
			if (activity != null) {
				if (activity.getWindowManager() != null && activity.getWindowManager().getDefaultDisplay() != null) {
					displayMetrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				}
			}
		}
	}

	private static boolean hasDisplayMetrics() {
		// If DisplayMetrics is missing
		if (displayMetrics == null) {
			return false;
		}
		// If DisplayMetrics exists but neither screen width nor height is set, return false
		else if (displayMetrics != null && displayMetrics.widthPixels <= 0 && displayMetrics.heightPixels <= 0) {
			return false;
		} else {
			return true;
		}
	}

	private static NetworkInfo getActiveNetworkInfo() {
		NetworkInfo nInfo = null;
		Activity activity = GalveraActivityTracker.getCurrentActivity();

		if (activity != null) {
			// No activity or no ConnectivityManager yields null, which callers treat as having no
			// connection.
			ConnectivityManager cManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cManager == null) {
				return null;
			}

			try {
				nInfo = cManager.getActiveNetworkInfo();
			} catch (Exception e) {
				// A thrown exception, for example from a missing permission, is logged and the
				// method returns null instead of passing the exception on.
				GalveraLog.warning("Could not fetch active network info, maybe you are missing ACCESS_NETWORK_STATE permissions.");
			}
		}

		return nInfo;
	}
}
