/*
 * Public entry point for push: startPushService checks the context, stores its application context
 * and starts the core. setDebugMode and isServiceRegistered are independent helpers that never
 * throw.
 */
package com.tendcloud.tenddata.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.gametalkingdata.push.service.PushService;

import java.util.HashMap;

public class PushManager {
	static String defaultValue = "0";
	private static Context appContext;
	public static final String LOG_TAG = "PushLog";

	public static void startPushService(Context context) {
		if (context == null) {
			// A null context fails fast here, before any static state is written.
			throw new IllegalArgumentException("[push] start service error, context is required");
		}
		context = context.getApplicationContext(); // Always use application context.
		appContext = context;
		PushCore.start(context);
	}

	public static void setDebugMode(boolean enabled) {
		try {
			PushCore.setDebug(enabled);
		} catch (Throwable t) {
		}
	}

	public static boolean isServiceRegistered(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// getServiceInfo throws when the manifest does not declare PushService; that or any
			// other Throwable, such as from a null context, makes the method return false.
			pm.getServiceInfo(new ComponentName(context, PushService.class), PackageManager.GET_META_DATA);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public static class ParamHolder {
		public HashMap paraMap = new HashMap();
	}
}
