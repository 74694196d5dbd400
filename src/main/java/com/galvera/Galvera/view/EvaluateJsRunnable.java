/*
 * Runs a script string in a GalveraWebView by reflectively invoking its stored send-message method
 * on its web view core, with a Message carrying the script; any failure is only logged.
 */
package com.galvera.Galvera.view;

import android.os.Message;

import com.galvera.Galvera.device.GalveraLog;

final class EvaluateJsRunnable implements Runnable
{
	final GalveraWebView	webView;
	final String			script;

	EvaluateJsRunnable(GalveraWebView webView, String script)
	{
		this.webView = webView;
		this.script = script;
	}

	@Override
	public final void run()
	{
		Message msg;
		try
		{
			msg = Message.obtain(null, 194, script);
			webView.sendMessageMethod.invoke(webView.webViewCore, new Object[] { msg });
		}
		catch (Throwable throwable)
		{
			GalveraLog.info("Failed to evaluate javascript using send message!");
		}
	}

}
