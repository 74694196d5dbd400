/*
 * Called from page JavaScript: callback looks up a TitleChangeListener by id in the web view's
 * callbacks map, passes it the title, then removes it, so each id fires once and unknown ids are
 * ignored.
 */
package com.galvera.Galvera.view;

import android.webkit.JavascriptInterface;

import com.galvera.Galvera.communication.TitleChangeListener;

final class JsCallbackBridge
{
	final GalveraWebView	webView;

	JsCallbackBridge(GalveraWebView webView)
	{
		this.webView = webView;
	}

	@JavascriptInterface
	public final void callback(int callbackId, String title)
	{
		TitleChangeListener listener = (TitleChangeListener) webView.callbacks.get(callbackId);
		if (listener != null)
		{
			listener.onTitleChanged(title);
			webView.callbacks.remove(callbackId);
		}
	}
}
