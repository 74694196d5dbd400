/*
 * Fires a send_mail event with result "sent" when the mail listener reports a sent mail.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.mail.MailSendResultListener;

import org.json.JSONObject;

final class SendMailCallback implements MailSendResultListener
{

	final GalveraWebAppEventImplementation webApp;

	SendMailCallback( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

	@Override
	public final void onSent()
	{
		final JSONObject payload = new JSONObject();
		try
		{
			payload.put( "result", "sent" );
		}
		catch ( final Exception e )
		{

		}
		// The event goes out even if the put failed, with an empty payload.
		webApp.sendEvent( "send_mail", payload );
	}

}
