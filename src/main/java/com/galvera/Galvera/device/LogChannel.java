package com.galvera.Galvera.device;

/**
 * One per level. methodName selects which android.util.Log method is invoked by reflection.
 */
public final class LogChannel {
	// virtual level
	private GalveraLog.Level level = null;
	// simple android.util.Log method name (i, d, w, e)
	String methodName = null;
	// log tag string
	String tag = null;

	public LogChannel(GalveraLog.Level vlevel, String tag, String methodName) {
		this.level = vlevel;
		this.tag = tag;
		this.methodName = methodName;
	}
}
