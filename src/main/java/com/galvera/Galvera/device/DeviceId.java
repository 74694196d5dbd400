package com.galvera.Galvera.device;

import android.provider.Settings;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.GalveraUtils;

/**
 * The id and its hash are cached for the life of the process once obtained.
 */
public final class DeviceId {

	private static String androidId = null;
	private static String androidIdHash = null;

	/**
	 * Returns Settings.Secure.ANDROID_ID, or "unknown" if not found / exception occurs.
	 *
	 * @return Android ID that is unique to user device.
	 */
	public static String getAndroidId() {
		// Retried on each call until a non-null value is read. Until then "unknown" is returned
		// and is not cached.
		if (androidId == null) {
			if (GalveraActivityTracker.getCurrentActivity() != null) {
				try {
					// May yield null, in which case the fallback id is returned.
					androidId = Settings.Secure.getString(GalveraActivityTracker.getCurrentActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
					androidId = null;
				}
			}
		}
		if (androidId != null) {
			return androidId;
		} else {
			return getFallbackId();
		}
	}

	/**
	 * Returns a lower-case hash of getAndroidId(), or "unknown" if an exception occurs.
	 *
	 * @return hash of Android ID that is unique to user device.
	 */
	public static String getAndroidIdHash() {
		if (androidIdHash == null) {
			try {
				// If the id is unavailable at this point, "unknown" is hashed and cached, so the
				// hash stays fixed even after the id becomes readable.
				androidIdHash = GalveraUtils.md5Hex(getAndroidId());
				androidIdHash = androidIdHash.toLowerCase();
			} catch (Exception e) {
				androidIdHash = null;
			}
		}
		if (androidIdHash != null) {
			return androidIdHash;
		} else {
			return getFallbackId();
		}
	}

	/**
	 * Returns the id used when we couldn't find / create one for device.
	 *
	 * @return "unknown"
	 */
	public static String getFallbackId() {
		return "unknown";
	}

}
