/*
 * WebViewClient that carries a public WebAppEventListener, null until a caller sets it.
 */
package com.galvera.Galvera.communication;

import android.webkit.WebViewClient;

public class ListenerWebViewClient extends WebViewClient{
	
	
	public WebAppEventListener listener = null;
	

	
}
