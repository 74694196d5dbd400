package com.galvera.Galvera.communication;

/**
 * When run, stops the per-frame callback loop through the bridge.
 */
final class NativeHookTask implements Runnable
{
	/**
	 * Default constructor
	 */
	NativeHookTask()
	{

	}

	@Override
	public final void run()
	{
		GalveraNativeBridge.stopFrameCallback();
	}
}
