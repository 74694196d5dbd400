package com.galvera.Galvera.communication;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.encoding.CodecInfo;

/**
 * Runs the initial setup of the settings and the communication.
 */
final class CommunicationInitTask implements Runnable
{
	
	CommunicationInitTask()
	{
		
	}
	
	/**
	 * Loads the cached settings, registers the settings cache as a
	 * key change listener and starts the remaining setup steps.
	 */
	@Override
	public final void run()
	{
		GalveraSettings.loadFailsafe();
		GalveraSettings.failsafeLaunches = GalveraSettings.getFailsafeLaunches();
		// Cached settings load before the disabled check.
		GalveraSettings.loadSettings();
		if ( !GalveraSettings.isDisabled() )
		{
			CodecInfo.queryCodecs();
			CodecInfo.applyEncoderHints();
		}
		
		// add the cache reference as a key change listener
		GalveraNativeBridge.addKeyChangeListener( new GalveraSettings((byte) 0));
		
		GalveraSettings.loadNativeCache();
		
		// The stored login is restored before the fresh settings request starts.
		AccountManager.getAccount();
		GalveraSettings.postToMainThread();
	}
	
}
