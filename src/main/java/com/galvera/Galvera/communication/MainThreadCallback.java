/*
 * Runs a fresh SettingsRequestTask synchronously on whatever thread runs this callback.
 */
package com.galvera.Galvera.communication;

/**
 * Posted to the main thread by GalveraSettings.postToMainThread; sends the settings request.
 */
final class MainThreadCallback implements Runnable
{
	MainThreadCallback()
	{}

	@Override
	public final void run()
	{
		new SettingsRequestTask().run();
	}
}
