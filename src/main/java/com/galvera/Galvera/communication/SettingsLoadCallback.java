package com.galvera.Galvera.communication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import com.galvera.Galvera.GalveraUtils;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the settings response for a SettingsRequestTask. Failed loads are retried on a timer,
 * and the keys that changed are reported.
 */
final class SettingsLoadCallback implements JsonObjectListener
{

	final SettingsRequestTask owner;
	Timer timer;
	
	SettingsLoadCallback( SettingsRequestTask _owner )
	{
		owner = _owner;
	}

	/**
	 * Dispatches a download progress
	 *
	 * @param bytesLoaded bytes loaded so far
	 */
	@Override
	public final void onProgress( final long bytesLoaded )
	{

	}

	/**
	 * Called if loading the settings fails
	 *
	 * @param ex Exception that happend
	 */
	@Override
	public final void onError( final Exception ex )
	{
		// The retry counter is static in GalveraSettings, so all requests share it. Once it exceeds
		// 4, an error reports failure instead of retrying.
		if ( GalveraSettings.counter > 4 )
		{
			GalveraLog.info( "Giving up loading settings after " + GalveraSettings.counter + " tries" );
			GalveraSettings.notifySettingsCleared();
			return;
		}

		GalveraSettings.counter = GalveraSettings.counter + 1;
		GalveraLog.info( "Failed to load settings from server, retry in 5 seconds" );

		timer = new Timer();
		// Each failure creates its own Timer, which fires once after 5000 ms and then ends.
		timer.schedule( new SettingsRetryTask( this ), 5000 );

	}

	/**
	 * Dispatches loaded data to a listener
	 *
	 * @param response loaded data to dispatch
	 */
	@Override
	public final void onSuccess( final JSONObject response )
	{
		GalveraSettings.markSettingsLoaded();

		final List< String > changedSettings = new ArrayList< String >();
		// iterate the keys of the new settings and check if settings have changed
		final Iterator< String > iterator = response.keys();
		while ( iterator.hasNext() )
		{
			final String key = iterator.next();

			// check if the value has changed in the cached settings
			boolean hasSameValue = false;
			try
			{
				// Nested objects are compared with jsonEquals. All other values are compared with
				// equals.
				if ( GalveraSettings.settings.has( key ) && GalveraSettings.settings.get( key ) instanceof JSONObject && response.get( key ) instanceof JSONObject )
				{
					hasSameValue = GalveraUtils.jsonEquals( (JSONObject) GalveraSettings.settings.get( key ), (JSONObject) response.get( key ) );
				}
				else if ( GalveraSettings.settings.has( key ) )
				{
					hasSameValue = GalveraSettings.settings.get( key ).equals( response.get( key ) );
				}

				// A key counts as changed when it is new or its value differs. Keys missing from
				// the response are never reported.
				if ( GalveraSettings.settings == null || !GalveraSettings.settings.has( key ) || !hasSameValue )
				{
					changedSettings.add( key );
				}
			}
			catch ( JSONException ex )
			{
				// A key whose comparison throws is left out of the changed list.
				ex.printStackTrace();
			}
		}

		// update globals
		GalveraSettings.settings = response;
		// The settings are saved and applied before listeners are notified.
		GalveraSettings.saveSettings();
		GalveraSettings.showServerDebug( GalveraSettings.settings );
		// notify the changed settings
		GalveraSettings.notifyNativeValuesChanged( changedSettings.toArray( new String[changedSettings.size()] ) );
	}
	
}
