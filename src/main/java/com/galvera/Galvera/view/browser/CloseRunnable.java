/*
 * Ends the browser with result code 50006 when a page calls window.close. It passes the page's
 * JSON text as "data", along with the id and current url. It runs on the UI thread because it
 * reads the web view.
 */
package com.galvera.Galvera.view.browser;

import android.os.Bundle;

final class CloseRunnable implements Runnable {
  final GalveraBrowserCloseJavascriptInterface  jsInterface;
  final String             data;
  
  CloseRunnable(GalveraBrowserCloseJavascriptInterface closeInterface, String closeData) {
    jsInterface = closeInterface;
    data = closeData;
  }
  
  @Override
  public final void run() {
    Bundle out = new Bundle();

    out.putInt("id", jsInterface.activity.getIntent().getIntExtra("id", 0));
    out.putString("data", data);
    out.putString("end_url", jsInterface.activity.browserView.webView.getUrl());

    jsInterface.activity.finishWithResult(50006, out);
  }
}
