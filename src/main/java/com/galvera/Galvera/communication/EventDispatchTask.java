package com.galvera.Galvera.communication;

final class EventDispatchTask implements Runnable
{

	/**
	 * First event value
	 */
	final int v1;

	/**
	 * Second event value
	 */
	final int v2;

	/**
	 * Thread class for dispatching a Galvera event
	 *
	 * @param value1 The first value to dispatch
	 * @param value2 The second value to dispatch
	 */
	EventDispatchTask( final int value1, final int value2 )
	{
		v1 = value1;
		v2 = value2;
	}

	@Override
	public final void run()
	{
			// Always dispatches THUMBNAIL_READY. v1 and v2 are passed through unchanged.
			GalveraActivityTracker.dispatchEvent( GalveraActivityTracker.EventType.THUMBNAIL_READY, v1, v2 );
	}

}
