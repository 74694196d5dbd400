package com.galvera.Galvera.communication;

import com.galvera.Galvera.device.DeviceSettings;

/**
 * Deferred call to a static void native method. It is made only when DeviceSettings reports SUPPORTED.
 */
final class NativeCallTask implements Runnable
{

	final String methodName;

	final Object[] methodArgs;

	final boolean canBeSkipped;

	/**
	 * Creates an instance of the runnable
	 *
	 * @param name method name
	 * @param args method arguments
	 * @param canBeSkipped whether the call may be skipped where recording is unsupported
	 */
	NativeCallTask( final String name, final Object[] args, final boolean canBeSkipped )
	{
		this.methodName = name;
		this.methodArgs = args;
		this.canBeSkipped = canBeSkipped;
	}

	/**
	 * Calls the native method directly when the native side is ready,
	 * otherwise hands the call over to the bridge
	 */
	@Override
	public final void run()
	{
		if ( DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED )
		{
			GalveraNativeBridge.callStaticVoidMethodNative( methodName, methodArgs );
		}
		else
		{
			// Before SUPPORTED the call is not made here. The bridge is told it was skipped and
			// whether it could be skipped.
			GalveraNativeBridge.logUnsupportedCall( canBeSkipped, methodName );
		}
	}

}
