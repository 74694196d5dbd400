package com.galvera.Galvera.communication;

import java.util.TimerTask;

final class CleanupTask extends TimerTask
{
	final SettingsLoadCallback owner;

	CleanupTask(SettingsLoadCallback settingsLoadCallback)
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
