/*
 * Drives the browser screen from web view page events. On each page start and finish it re-injects
 * the JS bridges, toggles the progress bar, and dims the back or forward button when there is no
 * history that way. After a page finishes it adds script helpers: a window.close routed to the
 * ext_window interface, optional input helpers, and an accessToken function for signed-in users on
 * the checked host. shouldOverrideUrlLoading ends the activity when a url begins with the intent's
 * end_prefix.
 */
package com.galvera.Galvera.view.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.R;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.ABTests;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.view.WebViewJsBridge;

final class BrowserWebViewClient extends WebViewClient {
  final BrowserActivity activity;
  
  BrowserWebViewClient(BrowserActivity activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public final void onPageFinished(WebView view, String url) {
    WebViewJsBridge.injectInterfaces(view);

    activity.browserView.contentView.post(new HideProgressBarRunnable(activity.browserView));

    // Date picker script is added only on API level 18 and below.
    if (Build.VERSION.SDK_INT <= 18) {
      activity.browserView.webView.runJavascript(GalveraWebViewInputExtensions.DATE_PICKER_JS_SNIPPET);
    }

    // Native text input script only on small screens whose "native_inputs" test variant is "on",
    // in any letter case.
    if (DeviceInfo.isSmallScreen()) {
      String inputs = ABTests.getVariant("native_inputs");
      if (inputs.equalsIgnoreCase("on")) {
        activity.browserView.webView.runJavascript(GalveraWebViewInputExtensions.textInputJsSnippet(activity.getResources().getString(R.string.galvera_done_text)));
      }
    }
    
    // Redefined after every finished page so each new page gets it; window.close() sends "{}" and
    // window.close({a:1}) sends {"a":1} as a string to ext_window.close.
    activity.browserView.webView.runJavascript("window.close = function (data) { data = data || {}; ext_window.close(JSON.stringify(data)); };");
  
    Uri parsed = Uri.parse(url);
    // Requires a logged-in account, https, and the exact host or a subdomain of it. The leading dot
    // makes "xvideohub.example" fail the check.
    if (AccountManager.isLoggedIn() && "https".equalsIgnoreCase(parsed.getScheme()) && parsed.getHost() != null
        && (parsed.getHost().equalsIgnoreCase("videohub.example") || parsed.getHost().endsWith(".videohub.example"))) {
      // The token is placed inside a script string literal and defined only when the check above
      // passes; e.g. an http page on the same host gets no function.
      activity.browserView.webView.runJavascript("window.accessToken = function () { return \"" + AccountManager.getAccount().accessToken + "\"; };");
    }
    
    BrowserToolbar tb = activity.browserView.bottomBar;
    if (tb != null) {
      // Full alpha when history exists in that direction and half otherwise; on the first page the
      // back button shows at 0.5.
      tb.setBackButtonAlpha(view.canGoBack() ? 1.0f : 0.5f);
      tb.setForwardButtonAlpha(view.canGoForward() ? 1.0f : 0.5f);
    }
    
    super.onPageFinished(view, url);
  }
  
  
  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    WebViewJsBridge.injectInterfaces(view);
    activity.browserView.contentView.post(new ShowProgressBarRunnable(activity.browserView));
    BrowserToolbar tb = activity.browserView.bottomBar;
    if (tb != null) {
      tb.setBackButtonAlpha(view.canGoBack() ? 1.0f : 0.5f);
      tb.setForwardButtonAlpha(view.canGoForward() ? 1.0f : 0.5f);
    }
    super.onPageStarted(view, url, favicon);
  }
  
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning true stops the web view from loading the url; a null url loads as usual.
    boolean stopLoading = false;
    if (url == null) {
      return stopLoading;
    }

    Intent startingIntent = activity.getIntent();
    if (startingIntent != null && startingIntent.hasExtra("end_prefix")) {
      String prefix = startingIntent.getStringExtra("end_prefix");

      if (url.indexOf(prefix) == 0) {
        Bundle data = new Bundle();
        data.putInt("id", startingIntent.getIntExtra("id", 0));
        data.putString("end_url", url);

        activity.finishWithResult(50005, data);
        stopLoading = true;
      }
    }

    return stopLoading;
  }
}
