/*
 * Starts the stored intent from the stored activity when run, so the launch can be posted to run
 * later.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;

final class StartActivityRunnable implements Runnable
{
	final Intent intent;
	final Activity activity;
	
	StartActivityRunnable(Activity a, Intent i)
	{
		activity = a;
		intent = i;
	}
	
	@Override
	public final void run() {
		activity.startActivity(intent);
	}
}
