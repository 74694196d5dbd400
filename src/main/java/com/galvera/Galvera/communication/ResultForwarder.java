/*
 * Adapts a ResultReceiver to ActivityResultListener. Results arrive on the given handler and go to
 * the listener with a null Intent, so listeners must read from the Bundle.
 */
package com.galvera.Galvera.communication;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class ResultForwarder extends ResultReceiver
{
	private ActivityResultListener listener = null;

	public ResultForwarder(Handler handler, ActivityResultListener listener)
	{
		super(handler);
		this.listener = listener;
	}

	@Override
	protected final void onReceiveResult(int resultCode, Bundle data)
	{
		if (this.listener != null)
			this.listener.onActivityResult(resultCode, null, data);
		super.onReceiveResult(resultCode, data);
	}
}
