/*
 * Handles a result from a Galvera activity. Result code 50001 opens the returned path through
 * ActivityNavigator with OLD_OR_NEW_ACTIVITY, and any other code is only logged. It passes itself
 * as the listener, so the next activity's result comes back here.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.ActivityNavigator;

final class OldOrNewActivityListener implements ActivityResultListener
{
	final GalveraWebAppEventImplementation webApp;

	OldOrNewActivityListener( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void onActivityResult( final int resultCode, final Intent data, final Bundle extras )
	{
		switch ( resultCode )
		{
			// Only 50001 is handled, opening the path with OLD_OR_NEW_ACTIVITY. Missing extras or
			// a missing path use the default.
			case (50001):
				// With null extras, Bundle.EMPTY is read instead, so getString falls back to the
				// configured default path rather than throwing.
				final String targetPath = ( extras != null ? extras : Bundle.EMPTY ).getString( "path", Config.getString( "kGalveraDefaultPathKey" ) );
				ActivityNavigator.openSocial( targetPath, ActivityNavigator.OpenType.OLD_OR_NEW_ACTIVITY, this );
				break;

			default:
				GalveraLog.info( "Unhandled resultCode: " + resultCode );
				break;
		}

	}

}
