/*
 * Fields are final and set once in the constructor; the connection's reader thread builds it, and
 * PushEventLoop queues it.
 */
package com.tendcloud.tenddata.game;

// One message from the push server: channel name, target package (may be null) and payload text.
final class PushEvent {
	final String type;
	final String pkg;
	final String payload;

	PushEvent(final String type, final String pkg, final String payload) {
		this.type = type;
		this.pkg = pkg;
		this.payload = payload;
	}
}
