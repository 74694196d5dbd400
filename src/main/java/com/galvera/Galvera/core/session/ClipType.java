/*
 * Lists the file kinds a session holds; Session names each file as a number, an underscore and the
 * identifier, e.g. 0_screen.mp4, and saves clip lists by enum name.
 */
package com.galvera.Galvera.core.session;

/**
 * Kinds of file a session holds. The identifier is the file name the server knows the item by.
 */
public enum ClipType {
	SCREEN("screen.mp4"),
	SCREEN_TRIMMED("screen_trimmed.mp4"),
	CAMERA("camera.mp4"),
	CAMERA_TRIMMED("camera_trimmed.mp4"),
	MICROPHONE("microphone.m4a"),
	MICROPHONE_TRIMMED("microphone_trimmed.m4a"),
	THUMBNAIL("thumbnail.jpg");

	public final String identifier;

	ClipType(String identifier) {
		this.identifier = identifier;
	}
}
