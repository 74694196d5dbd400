/*
 * Result callback for a single-file request: success gives the path, failure gives the exception,
 * each with the clip type that was asked for.
 */
package com.galvera.Galvera.core.session;

/**
 * Receives the single file of a clip type from Session.getFilePath, on the main thread.
 */
public interface SessionMergeListener {
	public void onFileReady(ClipType type, String path);

	public void onFileError(ClipType type, Exception exception);
}
