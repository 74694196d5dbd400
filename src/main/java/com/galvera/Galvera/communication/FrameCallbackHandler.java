package com.galvera.Galvera.communication;

import android.view.Choreographer;

final class FrameCallbackHandler implements Choreographer.FrameCallback
{
	/**
	 * Instance constructor
	 */
	FrameCallbackHandler()
	{

	}

	/**
	 * Called by the Choreographer in sync with screen updates
	 *
	 * @param tickTime Nanosecond tick time
	 */
	@Override
	public final void doFrame( final long tickTime )
	{
		GalveraNativeBridge.markFrameNative( tickTime );
		// A Choreographer frame callback fires once, so each frame re-posts it. The lock and null
		// check let the loop end once choreographer is cleared.
		GalveraNativeBridge.lock.lock();
		if ( GalveraNativeBridge.choreographer != null )
		{
			GalveraNativeBridge.choreographer.postFrameCallback( GalveraNativeBridge.frameCallback );
		}
		GalveraNativeBridge.lock.unlock();
	}
}
