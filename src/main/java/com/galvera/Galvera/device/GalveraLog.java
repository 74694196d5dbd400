package com.galvera.Galvera.device;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Sends messages to android.util.Log under tag "Galvera", prefixed with the calling class,
 * method and line.
 */
public class GalveraLog {

	// Virtual log levels
	public enum Level {
		INFO,
		DEBUG,
		WARNING,
		ERROR
	}

	/**
	 * The master switch is checked before the per-level flags; both must be true for output.
	 */
	public static boolean enabled = true;
	public static boolean errorEnabled = true;
	public static boolean warningEnabled = true;
	public static boolean debugEnabled = true;
	public static boolean infoEnabled = true;
	private static HashMap<Level, LogChannel> levelChannels = new HashMap<Level, LogChannel>();

	static {
		levelChannels.put(Level.INFO, new LogChannel(Level.INFO, "Galvera", "i"));
		levelChannels.put(Level.DEBUG, new LogChannel(Level.DEBUG, "Galvera", "d"));
		levelChannels.put(Level.WARNING, new LogChannel(Level.WARNING, "Galvera", "w"));
		levelChannels.put(Level.ERROR, new LogChannel(Level.ERROR, "Galvera", "e"));
	}

	private static void log(Level level, String message) {
		// if logging is enabled
		boolean isEnabled = enabled;
		if (isEnabled) {
			// check if log level is enabled
			switch (level) {
				case INFO:
					isEnabled = infoEnabled;
					break;
				case DEBUG:
					isEnabled = debugEnabled;
					break;
				case WARNING:
					isEnabled = warningEnabled;
					break;
				case ERROR:
					isEnabled = errorEnabled;
					break;
			}
		}

		if (isEnabled) {
			// get the stack trace
			StackTraceElement[] st = Thread.currentThread().getStackTrace();

			// find the channelname for the given log level
			LogEntry logEntry = null;
			LogChannel lc = levelChannels.get(level);

			if (lc != null) {
				// skip frames until the first calling class after this one
				boolean passedSelf = false;
				int index = 0;
				// Frames before and inside GalveraLog are skipped; the first frame after them is
				// the caller that gets reported.
				for (index = 0; index < st.length; index++) {
					StackTraceElement s = st[index];
					if (s.getClassName().equals(GalveraLog.class.getName())) {
						passedSelf = true;
					}
					if ((!s.getClassName().equals(GalveraLog.class.getName())) && passedSelf) {
						break;
					}
				}
				StackTraceElement stackElement = null;
				// if found outside caller
				if (index < st.length) {
					stackElement = st[index];
				}
				if (stackElement != null) {
					logEntry = new LogEntry(lc, message, stackElement);
				}
			}

			// log the message with a tag depending on channel
			// __e__rror, __w__arning, __i__nfo or __d__ebug
			if (logEntry != null && logEntry.channel != null) {

				Method targetMethod = null;
				try {
					// Resolves Log.i/d/w/e(String, String) from the channel's method name. A
					// lookup or invoke failure drops the message silently.
					targetMethod = Log.class.getMethod(logEntry.channel.methodName, new Class[] { String.class, String.class });
				} catch (Exception e) {
				}

				if (targetMethod != null) {
					Object[] arguments = new Object[] { logEntry.channel.tag, null };

					String separator = "";
					String className = "UnknownClass";
					String methodName = "unknownMethod";
					int lineNumber = -1;
					if (logEntry.element != null) {
						className = logEntry.element.getClassName();
						methodName = logEntry.element.getMethodName();
						lineNumber = logEntry.element.getLineNumber();
					}
					if (logEntry.message != null && logEntry.message.length() > 0) {
						separator = " :: ";
					} else {
						separator = "";
					}

					// For example: "Foo.bar() (line:42) :: message".
					arguments[1] = className + "." + methodName + "()" + " (line:" + lineNumber + ")" + separator + (logEntry.message == null ? "" : logEntry.message);
					try {
						targetMethod.invoke(null, arguments);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public static void info(String message) {
		log(Level.INFO, nonEmptyMessage(message));
	}

	public static void warning(String message) {
		log(Level.WARNING, nonEmptyMessage(message));
	}

	public static void error(String message) {
		log(Level.ERROR, nonEmptyMessage(message));
	}

	/**
	 * Null or empty messages are replaced by a fixed placeholder, so output is never blank.
	 */
	private static String nonEmptyMessage(String message) {
		if (message == null || message.length() == 0) {
			return "DO NOT USE EMPTY MESSAGES, use GalveraDeviceLog.entered() instead";
		} else {
			return message;
		}
	}

}
