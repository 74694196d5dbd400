/*
 * Moves the web view back one page, or finishes the browser when no history is left, which stores
 * the default 50005 result.
 */
package com.galvera.Galvera.view.browser;

final class GoBackRunnable implements Runnable {
  final GoBackCallback callback;
  GoBackRunnable(GoBackCallback callback) { this.callback = callback; }

  @Override
  public final void run() {
    if (callback.activity.browserView.webView.canGoBack()) {
      callback.activity.browserView.webView.goBack();
    } else {
      callback.activity.finish();
    }
  }}
