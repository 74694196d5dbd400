/*
 * Decides whether push can run and starts PushService. valid requires the service to be declared
 * and the server string's last ':' to sit after index 0. refresh starts the service and hands any
 * RuntimeException to ErrorReporter instead of throwing it.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;

import com.gametalkingdata.push.service.PushService;

// Checks that the app is set up for push (service declared, server endpoint set) and starts the service.
final class PushValidator {
	private static PushValidator instance;
	private final Context context;

	private PushValidator(final Context context) {
		this.context = context;
	}

	static synchronized PushValidator get(final Context context) {
		if (instance == null) {
			instance = new PushValidator(context.getApplicationContext());
		}
		return instance;
	}

	boolean valid() {
		if (!PushManager.isServiceRegistered(context)) {
			LogFlusher.log("PushService is not declared in the manifest");
			return false;
		}
		// For example, "host:5222" has its last ':' at index 4 and passes. "host" gives -1 and
		// ":5222" gives 0, so both are rejected.
		if (PushConnection.server().lastIndexOf(':') <= 0) {
			LogFlusher.log("push server endpoint " + PushConnection.SERVER_KEY + " is not set");
			return false;
		}
		return true;
	}

	static void refresh(final Context context) {
		try {
			context.startService(new Intent(context, PushService.class));
		} catch (RuntimeException e) {
			// Android 8+ refuses background service starts.
			ErrorReporter.postSDKError(e);
		}
	}
}
