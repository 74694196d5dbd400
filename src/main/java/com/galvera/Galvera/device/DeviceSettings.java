/*
 * Holds one shared volatile state value that other classes read before making native calls; the
 * class only stores it.
 */
package com.galvera.Galvera.device;

/**
 * Whether native calls may be made on this device. QUERYING: waiting for the device settings (calls
 * are dropped with a warning); SUPPORTED: native is loaded and allowed; UNSUPPORTED: calls are
 * skipped. Set by GalveraCore and SettingsUpdateListener; null until initGalvera runs.
 */
public final class DeviceSettings
{
	public enum DeviceState
	{
		QUERYING, SUPPORTED, UNSUPPORTED
	}

	public static volatile DeviceState state;

	private DeviceSettings()
	{}
}
