/*
 * Handles the browser's share dialog choices. Id 0 copies the current url to the clipboard, id 1
 * opens it in an outside app, and any other id does nothing.
 */
package com.galvera.Galvera.view.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.galvera.Galvera.model.ActionListData;
import com.galvera.Galvera.view.ActionListDialog;
import com.galvera.Galvera.view.GalveraActivity;
import com.galvera.Galvera.view.IntentLauncher;

import java.util.List;

final class ShareMenuListener implements ActionListDialog.PopupCallback {
  final BrowserActivity browserActivity;
  /**
   * Activity that starts the view intent; when it is null, open-in-browser does nothing.
   */
  final GalveraActivity activity;
  
  ShareMenuListener(BrowserActivity browserActivity, GalveraActivity launchingActivity) {
    this.browserActivity = browserActivity; activity = launchingActivity;
  }
  
  @SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
  @Override
  public final void onActionSelected(int buttonid) {
    switch (buttonid) {
    case 0:
      // Copy to clipboard
      ClipboardManager clipMan = (ClipboardManager)browserActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
      String myUrl = browserActivity.browserView.webView.getUrl();
      // Below API level 11 the older text-only clipboard call is used; later levels set a
      // plain-text ClipData labelled "text".
      if (Build.VERSION.SDK_INT < 11) {
        clipMan.setText(myUrl);
      } else {
        clipMan.setPrimaryClip(ClipData.newPlainText("text", myUrl));
      }
      break;

    case 1:
        // Open in browser
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(browserActivity.browserView.webView.getUrl()));
        List<ResolveInfo> acts = IntentLauncher.queryActivities(i);
        // The view intent starts only when the query finds at least one activity that can take it
        // and a launching activity was given, so nothing starts if no app handles the url.
        if (acts != null && acts.size() > 0 && activity != null) {
          activity.startActivity(i);
        }
      
    default:
      // Do nothing.
    }
  }
  
  @Override
  public final void onCancelled(ActionListData data) {}
}
