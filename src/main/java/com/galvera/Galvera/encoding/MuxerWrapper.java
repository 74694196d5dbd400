/*
 * Wraps a muxer object reached only through reflection: the platform android.media.MediaMuxer or a
 * bundled class of the same simple name in this package. createMuxer must succeed before addTrack,
 * stop or release; each of these looks up its method once, caches it and invokes it on the
 * instance. The encoder loop looks up and caches start and writeSampleData on this object itself.
 * Failures are logged and returned as false or a track index of 0.
 */
package com.galvera.Galvera.encoding;

import android.media.MediaFormat;

import com.galvera.Galvera.device.GalveraLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MuxerWrapper {

	public MuxerWrapper(String path) {
		this.outputPath = path;
	}

	/**
	 * Package-private so the encoder loop can invoke start and writeSampleData on it directly.
	 */
	Object muxerInstance = null;
	private String outputPath = null;
	private Class muxerClass = null;
	private Constructor muxerConstructor = null;
	Method startMethod = null;
	private Method stopMethod = null;
	private Method releaseMethod = null;
	private Method addTrackMethod = null;
	Method writeSampleMethod = null;

	/**
	 * Returns the index from the muxer's addTrack; if the method is missing or the call throws,
	 * returns 0.
	 */
	public final int addTrack(MediaFormat format) {
		if (addTrackMethod == null) {
			try {
				addTrackMethod = muxerInstance.getClass().getMethod("addTrack", new Class[] { android.media.MediaFormat.class });
			} catch (Exception e) {
				GalveraLog.warning("Couldn't find method 'addTrack': " + e.getMessage());
			}
		}
		String errorName = "IllegalAccessException";

		if (addTrackMethod != null) {
			try {
				return ((Integer)addTrackMethod.invoke(muxerInstance, new Object[] { format })).intValue();
			} catch (IllegalArgumentException e) {
				errorName = "IllegalArgumentException";
			} catch (IllegalAccessException e) {
				errorName = "IllegalAccessException";
			} catch (InvocationTargetException e) {
				errorName = "InvocationTargetException: " + e.getCause().getMessage();
			}

			GalveraLog.error(errorName);

			return 0;
		}

		return 0;
	}

	/**
	 * True only when the reflective stop call returned without throwing.
	 */
	public final boolean stop() {
		if (stopMethod == null) {
			try {
				stopMethod = muxerInstance.getClass().getMethod("stop");
			} catch (Exception e) {
				GalveraLog.warning("Couldn't find method 'stop': " + e.getMessage());
			}
		}
		String errorName = "IllegalAccessException";

		if (stopMethod != null) {
			try {
				stopMethod.invoke(muxerInstance);
				return true;
			} catch (IllegalArgumentException e) {
				errorName = "IllegalArgumentException";
			} catch (IllegalAccessException e) {
				errorName = "IllegalAccessException";
			} catch (InvocationTargetException e) {
				errorName = "InvocationTargetException: " + e.getCause().getMessage();
			}

			GalveraLog.error(errorName);
		}

		return false;
	}

	/**
	 * Without forceBundled the platform class is tried first; the bundled class is used when
	 * forced or when the platform one cannot be loaded. Either is built through its (String, int)
	 * constructor with the output path and 0, and false is returned if that constructor is missing
	 * or throws.
	 */
	public final boolean createMuxer(boolean forceBundled) {
		boolean success = false;

		if (forceBundled == false) {
			try {
				muxerClass = Class.forName("android.media.MediaMuxer");
			} catch (Exception e) {
				// falls back to the bundled muxer below
			}
		}

		if(muxerClass == null) {
			try {
				muxerClass = Class.forName("com.galvera.Galvera.encoding.MediaMuxer");
			} catch (Exception e) {
				// reported below
			}
		}

		if (muxerClass == null) {
			GalveraLog.warning("Could not find muxer");
			return false;
		} else {
			if (muxerClass != null) {
				try {
					muxerConstructor = muxerClass.getDeclaredConstructor(new Class[] { String.class, Integer.TYPE });
				} catch (Exception e) {
					GalveraLog.error("Couldn't find proper constructor");
					return false;
				}

				muxerConstructor.setAccessible(true);

				try {
					muxerInstance = muxerConstructor.newInstance(new Object[] { outputPath, Integer.valueOf(0) });
				} catch (Exception e) {
					GalveraLog.error("Couldn't instantiate muxer " + muxerConstructor.getName());
					return false;
				}

				if (muxerInstance != null) {
					success = true;
				}
			}
			return success;
		}
	}

	/**
	 * True only when the reflective release call returned without throwing; a missing method or a
	 * thrown call is logged and gives false.
	 */
	public final boolean release() {
		if (releaseMethod == null) {
			try {
				releaseMethod = muxerInstance.getClass().getMethod("release");
			} catch (Exception e) {
				GalveraLog.warning("Couldn't find method 'release': " + e.getMessage());
			}
		}
		String errorName = "IllegalAccessException";

		if (releaseMethod != null) {
			try {
				releaseMethod.invoke(muxerInstance);
				return true;
			} catch (IllegalArgumentException e) {
				errorName = "IllegalArgumentException";
			} catch (IllegalAccessException e) {
				errorName = "IllegalAccessException";
			} catch (InvocationTargetException e) {
				errorName = "InvocationTargetException: " + e.getCause().getMessage();
			}

			GalveraLog.error(errorName);
		}

		return false;
	}
}
