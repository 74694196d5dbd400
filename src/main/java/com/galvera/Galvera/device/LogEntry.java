/*
 * Holds one GalveraLog record: its channel, its message and the stack frame reported as the
 * caller.
 */
package com.galvera.Galvera.device;

public final class LogEntry {
	// log channel reference
	LogChannel channel = null;
	String message = null;
	StackTraceElement element = null;

	public LogEntry(LogChannel channel, String message, StackTraceElement element) {
		this.channel = channel;
		this.message = message;
		this.element = element;
	}
}
