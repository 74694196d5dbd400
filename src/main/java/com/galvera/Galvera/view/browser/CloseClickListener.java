/*
 * Close button handler for the browser: ends the activity with result code 50005, carrying the
 * intent's id (0 if absent) and the url shown.
 */
package com.galvera.Galvera.view.browser;

import android.os.Bundle;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  final BrowserActivity activity;
  CloseClickListener(BrowserActivity browserActivity) { activity = browserActivity; }
  @Override
  public final void onClick(View view) {
    Bundle data = new Bundle();

    data.putInt("id", activity.getIntent().getIntExtra("id", 0));
    data.putString("end_url", activity.browserView.webView.getUrl());

    activity.finishWithResult(50005, data);
  }}
