/*
 * Carries out one toolbar action on the browser's web view: back, forward, reload, or opening a
 * share dialog.
 */
package com.galvera.Galvera.view.browser;

import com.galvera.Galvera.view.ActionListDialog;

final class MenuActionRunnable implements Runnable {
  final BrowserActivity activity;
  final int action;
  MenuActionRunnable(BrowserActivity browserActivity, int toolbarAction) {
    activity = browserActivity;
    action = toolbarAction;
  }
  
  @Override
  public final void run() {
    // Codes outside 1 to 4 reach the default case and are ignored.
    switch (action) {
    case BrowserToolbar.ToolbarAction.ACTION_BACK:
      activity.browserView.webView.goBack();
      break;
    case BrowserToolbar.ToolbarAction.ACTION_FORWARD:
      activity.browserView.webView.goForward();
      break;
    case BrowserToolbar.ToolbarAction.ACTION_REFRESH:
      activity.browserView.webView.reload();
      break;
    case BrowserToolbar.ToolbarAction.ACTION_SHARE:

      // A share dialog that is still open is cancelled before a new one replaces it, so only one
      // is on screen.
      if (activity.shareDialog != null && activity.shareDialog.isShowing()) {
        activity.shareDialog.cancel();
      }

      activity.shareDialog = new ActionListDialog(activity);
      activity.shareDialog.setTitle("Share");
      // ShareMenuListener handles button ids 0 and 1; id 2, Cancel, reaches its default case and
      // does nothing.
      activity.shareDialog.addActionButton(0, "Copy to clipboard", false, false);
      activity.shareDialog.addActionButton(1, "Open in browser", false, false);
      activity.shareDialog.addActionButton(2, "Cancel", true, false);
      activity.shareDialog.listener = new ShareMenuListener(activity, activity);
      activity.shareDialog.show();
      break;
    default:
      // Do nothing.
    }
  }
}
