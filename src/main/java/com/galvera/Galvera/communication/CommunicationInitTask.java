package com.galvera.Galvera.communication;

import com.galvera.Galvera.encoding.EncoderUtil;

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
		SettingsCache.loadBuildGuid();
		SettingsCache.failsafeLaunches = SettingsCache.getFailsafeBuild();
		// Cached settings load before the disabled check.
		SettingsCache.loadCachedSettings();
		if ( !SettingsCache.isSettingsDisabled() )
		{
			EncoderUtil.initialize();
		}
		
		// add the cache reference as a key change listener
		GalveraNativeBridge.addKeyChangeListener( new SettingsCache());
		
		SettingsCache.sendDeviceInfo();
		
		// Login runs before loadSettings starts the fresh settings request.
		SettingsCache.loginIfRequired();
		SettingsCache.loadSettings();
	}
	
}
