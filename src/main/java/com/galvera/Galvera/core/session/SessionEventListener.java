/*
 * Callback set for the session lifecycle. SessionManager.fire picks one of these methods per event
 * code and calls it on each listener registered at that moment.
 */
package com.galvera.Galvera.core.session;

/**
 * Session lifecycle events, delivered on the main thread by SessionManager.
 */
public interface SessionEventListener {
	public void onOpen(Session session);

	public void onClose(Session session);

	public void onUpdate(Session session);

	public void onRecordingStarted(Session session);

	public void onRecordingStopped(Session session);

	/** The session was removed together with its files. */
	public void onClean(Session session);
}
