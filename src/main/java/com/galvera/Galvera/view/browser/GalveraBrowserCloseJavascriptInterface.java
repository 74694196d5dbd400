/*
 * Exposed to page scripts as ext_window; the web view calls close off the UI thread, so close
 * posts CloseRunnable to the UI thread.
 */
package com.galvera.Galvera.view.browser;

import android.webkit.JavascriptInterface;

public class GalveraBrowserCloseJavascriptInterface {

  BrowserActivity activity;

  public GalveraBrowserCloseJavascriptInterface(BrowserActivity browserActivity) {
    this.activity = browserActivity;
  }

  @JavascriptInterface
  public void close(String data) {
    this.activity.runOnUiThread(new CloseRunnable(this, data));
  }
}
