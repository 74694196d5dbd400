/*
 * Keeps a single volatile listener, replaced by each setListener call. publish reads it once, so a
 * concurrent change cannot make it null between the check and the call.
 */
package com.tendcloud.tenddata.game;

import android.content.Intent;

// Hands message intents built from server events to the registered listener.
final class MessageHub {
	interface MessageListener {
		void onMsg(Intent intent);
	}

	private static volatile MessageListener listener;

	static void setListener(final MessageListener messageListener) {
		listener = messageListener;
	}

	static void publish(final Intent intent) {
		final MessageListener current = listener;
		if (current != null) {
			current.onMsg(intent);
		} else {
			// With no listener the intent is lost and only a log record remains.
			LogFlusher.log("no message listener, dropped " + intent);
		}
	}
}
