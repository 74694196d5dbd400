/*
 * WebChromeClient that forwards each page title reported by the web view to titleListener. When no
 * listener is set, it logs a warning instead.
 */
package com.galvera.Galvera.communication;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galvera.Galvera.device.GalveraLog;

public class TitleWebChromeClient extends WebChromeClient{
	
	public WebAppEventListener titleListener = null;
	
	@Override
	public void onReceivedTitle(WebView view, String title)
	{
		
		if ( titleListener != null )
		{
			
			titleListener.onTitleChanged( title );
			
		}
		else
		{
			
			GalveraLog.warning( "Listener is null, cannot send titleChanged event: "+title );
			
		}
		
		// The superclass call runs after either branch.
		super.onReceivedTitle( view, title );
		
	}
	
}
