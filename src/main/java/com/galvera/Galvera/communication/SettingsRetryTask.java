/*
 * Timer task that ends its owner's timer and then asks GalveraSettings to post the settings
 * request to the main thread.
 */
package com.galvera.Galvera.communication;

import java.util.TimerTask;

final class SettingsRetryTask extends TimerTask
{
	final SettingsLoadCallback owner;

	SettingsRetryTask(SettingsLoadCallback settingsLoadCallback)
	{
		owner = settingsLoadCallback;
	}

	@Override
	public final void run()
	{
		owner.timer.cancel();
		GalveraSettings.postToMainThread();
	}
}
