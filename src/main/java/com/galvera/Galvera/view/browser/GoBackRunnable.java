package com.galvera.Galvera.view.browser;

final class GoBackRunnable implements Runnable {
  final GoBackCallback activity;
  GoBackRunnable(GoBackCallback callback) { activity = callback; }

  /**
   * Steps back through web history, and finishes the browser once there is nothing left to go back
   * to.
   */
  @Override
  public final void run() {
    if (activity.activity.browserView.webView.canGoBack()) {
      activity.activity.browserView.webView.goBack();
    } else {
      activity.activity.finish();
    }
  }}
