package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.ActivityNavigator;

import org.json.JSONObject;

final class ViewResultListener implements ActivityResultListener
{
	final GalveraWebAppEventImplementation webApp;

	ViewResultListener( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void onActivityResult( final int resultCode, final Intent data, final Bundle extras )
	{
		// 50001 opens a path in the current activity, 50002 opens a new activity, 50003 opens a
		// single video, and 50100 hides Galvera.
		switch ( resultCode )
		{
			case (50001):
				// Missing extras or a missing path fall back to the default path.
				final String targetPath = ( extras != null ? extras : Bundle.EMPTY ).getString( "path", Config.getString( "kGalveraDefaultPathKey" ) );
				ActivityNavigator.openSocial( targetPath, ActivityNavigator.OpenType.CURRENT_ACTIVITY, this );
				break;

			case (50002):
				ActivityNavigator.openSharingModal( ActivityNavigator.OpenType.NEW_ACTIVITY, this );

				break;

			case (50003):
				// single video activity view
				JSONObject jsonData = null;

				try
				{
					// Missing videoData parses as {}. Malformed JSON leaves jsonData null, and
					// null is still passed to openVideo.
					jsonData = new JSONObject( extras.getString( "videoData", "{}" ) );
				}
				catch ( final Exception e )
				{
					GalveraLog.warning( "Could not form JSONData" );
				}

				ActivityNavigator.openVideoPlayer( jsonData, ActivityNavigator.OpenType.NEW_ACTIVITY, this );

				break;

			case (50100)
					:
				Galvera.hideGalvera();
				break;

			default:
				GalveraLog.info( "Unhandled resultCode: " + resultCode );
				break;
		}
	}

}
