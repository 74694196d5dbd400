/*
 * WebViewClient for the OAuth page in AuthActivity. It injects the JavaScript interfaces again
 * around every page load, drives the auth view's progress indicator, and intercepts navigation to
 * the redirect URI. A matching redirect either finishes the activity with the error or hands the
 * code to AuthActivity.requestAccessToken, whose callback then finishes it.
 */
package com.galvera.Galvera.view.auth;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.galvera.Galvera.communication.ListenerWebViewClient;
import com.galvera.Galvera.view.WebViewJsBridge;

/**
 * Shows progress while pages load, installs window.auth on each page, and catches the OAuth
 * redirect to the intent's redirect_uri.
 */
final class AuthWebViewClient extends ListenerWebViewClient {
  final AuthActivity activity;

  AuthWebViewClient(AuthActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    // The interfaces are injected at both the start and the finish of every page.
    WebViewJsBridge.injectInterfaces(view);
    if (activity.authView != null) {
      activity.authView.showProgress();
    }
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    WebViewJsBridge.injectInterfaces(view);
    if (activity.authView != null) {
      activity.authView.hideProgress();
      // The bridge script runs after each load, once the page's document exists.
      activity.authView.webView.runJavascript(activity.jsBridge.script);
    }
    super.onPageFinished(view, url);
  }

  /**
   * The redirect carries either a code, which is exchanged for a token, or an error.
   */
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    String redirect = activity.getIntent().getStringExtra("redirect_uri");
    // This is a prefix match, so any path or query after the redirect URI still counts; with no
    // redirect_uri extra, every URL loads normally.
    if (url == null || redirect == null || !url.startsWith(redirect)) {
      return false;
    }
    Uri uri = Uri.parse(url);
    String error = uri.getQueryParameter("error");
    if (error != null) {
      Bundle data = new Bundle();
      data.putString("error", error);
      activity.finishWithResult(1, data);
    } else {
      // Progress stays visible until the token exchange finishes the activity.
      activity.authView.showProgress();
      AuthActivity.requestAccessToken(activity, uri.getQueryParameter("code"));
    }
    // Returning true keeps the WebView from loading the redirect URL itself.
    return true;
  }
}
