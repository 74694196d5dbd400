/*
 * Stateless Runnable whose only work is one static call to GalveraNativeBridge.stopFrameCallback,
 * made on whatever thread runs it.
 */
package com.galvera.Galvera.communication;

/**
 * When run, stops the per-frame callback loop through the bridge.
 */
final class StopFrameCallbackTask implements Runnable
{
	/**
	 * Default constructor
	 */
	StopFrameCallbackTask()
	{

	}

	@Override
	public final void run()
	{
		GalveraNativeBridge.stopFrameCallback();
	}
}
