/*
 * Runnable that starts GalveraNativeBridge's frame callback on whichever thread runs it.
 */
package com.galvera.Galvera.communication;

final class NativeFrameUpdateTask implements Runnable
{
	/**
	 * Default constructor
	 */
	NativeFrameUpdateTask()
	{

	}

	@Override
	public final void run()
	{
		GalveraNativeBridge.startFrameCallback();
	}
}
