/*
 * Hosts the push client as an Android service with no work of its own: each start command is
 * passed with the application context to the dispatcher, and binding is refused.
 */
package com.gametalkingdata.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tendcloud.tenddata.game.PushDispatcher;

// Host of the push client; every start command goes to PushDispatcher.
public class PushService extends Service {
	// Intent-filter action, so apps can find each other's push service.
	public static final String ACTION = "com.gametalkingdata.push.service.PushService";

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		PushDispatcher.dispatch(getApplicationContext(), intent);
		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means no client can bind.
		return null;
	}
}
