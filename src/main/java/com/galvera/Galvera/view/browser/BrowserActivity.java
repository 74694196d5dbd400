/*
 * Shows an in-app web browser with a top bar, an optional bottom toolbar and a progress bar, and
 * reports how it ended. The intent supplies the start url, an id, the close button text, a flags
 * value and whether to show the toolbar. BrowserWebViewClient handles page events, and toolbar
 * clicks come back through onToolbarAction as MenuActionRunnable work on the UI thread. The close
 * button, an end_prefix match and a plain finish report code 50005 with the id and current url. A
 * script's window.close reports 50006 with the data the page passed.
 */
package com.galvera.Galvera.view.browser;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galvera.Galvera.communication.UploadSessions;
import com.galvera.Galvera.communication.WebAppEventListener;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.model.TopBarData;
import com.galvera.Galvera.model.TopBarData.DisplayMode;
import com.galvera.Galvera.view.ActionListDialog;
import com.galvera.Galvera.view.GalveraActivity;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.ViewUtils;
import com.galvera.Galvera.view.WebViewJsBridge;

public class BrowserActivity extends GalveraActivity implements WebAppEventListener, BrowserToolbar.ToolbarListener {
  /**
   * Transparent container that holds the browser panel.
   */
  private RelativeLayout       rootLayout    = null;
  protected GalveraBrowserView browserView = null;
  /**
   * Set from the "show_toolbar" extra in onCreate; stays true when the extra is absent.
   */
  private boolean              showToolbar   = true;
  /**
   * Last share dialog created; MenuActionRunnable cancels it if still showing before opening a new
   * one.
   */
  ActionListDialog             shareDialog   = null;

  @Override
  public final void onToolbarAction(int action) {
    // Toolbar actions are dropped until the web view exists, and run on the UI thread because they
    // touch the web view and dialogs.
    if (this.browserView != null && this.browserView.webView != null) {
      runOnUiThread(new MenuActionRunnable(this, action));
    }
  }

  /**
   * Top bar model built in onCreate and updated with page titles.
   */
  private TopBarData toolbarOptions     = null;


  @Override
  public final void onTitleChanged(final String title) {
    // The page title replaces the model's title, and the whole model is pushed to the top bar
    // under the model's lock.
    if (this.browserView.topBar != null && this.toolbarOptions != null) {
      this.toolbarOptions.title = title;
      if (this.toolbarOptions != null) {
        synchronized (this.toolbarOptions) {
          this.browserView.topBar.setModel(this.toolbarOptions);
        }
      }
    }
  }


  /**
   * No action is taken on URL or status changes in this screen.
   */
  @Override
  public final void onUrlChanged(final String url) {}


  @SuppressWarnings("deprecation")
  @Override
  public final void onStatusChanged(final String status) {}


  @SuppressWarnings("deprecation")
  @Override
  public void finish() {

    // A default result is set only when none is stored yet, so a result stored earlier is not
    // overwritten; e.g. pressing back on the first page reaches here and reports 50005 with that
    // page's url.
    if (this.resultData == null) {
      Bundle data = new Bundle();

      // The id defaults to 0 when the intent has none.
      data.putInt("id", getIntent().getIntExtra("id", 0));
      data.putString("end_url", this.browserView.webView.getUrl());

      this.setResultData(50005, data);
    }
    super.finish();
  }


  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Setup the root view
    this.rootLayout = new RelativeLayout(this);
    ViewUtils.setBackgroundCompat(this.rootLayout, new ColorDrawable(Color.TRANSPARENT));

    int flags = getIntent().getIntExtra("flags", 0);

    // Dialog theme without a title only when bit 0x20 of "flags" is set on a screen that is not
    // small; e.g. flags 0x21 gives a dialog, flags 0x01 does not.
    if ((flags & 0x20) == 0x20
        && !DeviceInfo.isSmallScreen()) {
      setTheme(android.R.style.Theme_Dialog);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    addContentView(this.rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    
    if (this.browserView == null) {
      if (this.toolbarOptions == null) {
        this.toolbarOptions  = new TopBarData(null);
      }
      this.toolbarOptions.displayMode = DisplayMode.LABEL;
      this.toolbarOptions.title = "Video Hub";

      this.toolbarOptions.showTopBar = true;
      this.toolbarOptions.showBackButton = false;
      this.toolbarOptions.closeButtonAction = "close";
      // Label comes from the intent and is null when the extra is missing.
      this.toolbarOptions.closeButtonText = getIntent().getStringExtra("closeButtonText");

      this.toolbarOptions.showLogo = true;

      // Create the view
      this.browserView = new GalveraBrowserView(this);

      // Initialize the top bar
      this.browserView.topBar.setModel(this.toolbarOptions);
      this.browserView.topBar.hideMenuButton();
      
      this.showToolbar = getIntent().getBooleanExtra("show_toolbar", true);

      // With the toolbar turned off, hiding the bottom bar is posted to the panel so it runs after
      // the current UI work.
      if (!this.showToolbar) {
        this.browserView.contentView.post(new HideBottomBarRunnable(this.browserView));
      }

      // Add the view to the layout 
      this.rootLayout.addView(this.browserView.contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      this.browserView.contentView.bringToFront();

      // Setup webview with event callbacks
      this.browserView.webView.setWebViewClient(new BrowserWebViewClient(this));


      // Exposed to page scripts as "ext_window"; BrowserWebViewClient points window.close at it
      // after each page, and onDestroy removes it by the same name.
      GalveraBrowserCloseJavascriptInterface closeInterface = new GalveraBrowserCloseJavascriptInterface(this);
      WebViewJsBridge.addInterface(this.browserView.webView, closeInterface, "ext_window");

      // Close and action buttons share CloseClickListener, which ends the activity with result
      // 50005.
      this.browserView.topBar.closeClickListener = new CloseClickListener(this);
      this.browserView.topBar.actionClickListener = this.browserView.topBar.closeClickListener;

      // The bottom bar may be absent; toolbar clicks are routed here only when it exists.
      if (this.browserView.bottomBar != null) {
        this.browserView.bottomBar.listener = this;
      }

      this.browserView.webView.setListener(this);
      this.browserView.webView.setMode(GalveraWebView.ViewMode.BROWSER);
      // Same user agent cleanup as the sign-in screen: drops "U; ", " wv" and " Version/x.y".
      this.browserView.webView.getSettings().setUserAgentString(this.browserView.webView.getSettings()
          .getUserAgentString().replace("U; ", "").replace(" wv", "").replaceAll(" Version/(\\d+[.]\\d+)", ""));
      // The url is loaded last, after the client, interface and listener are set, so the first
      // page's events reach them.
      this.browserView.webView.loadUrl(getIntent().getStringExtra("url"));
    }
  }


  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy() {

    // Teardown detaches the top bar from UploadSessions, schedules view removal, then removes
    // "ext_window" before the web view is destroyed.
    UploadSessions.unregisterListener(this.browserView.topBar);

    // Remove the view from the layout
    ViewUtils.removeFromParentLater(this.browserView.contentView);
    ViewUtils.removeFromParentLater(this.rootLayout);

    if (this.browserView != null) {
      if (this.browserView.webView != null) {
        WebViewJsBridge.removeInterface(this.browserView.webView, "ext_window");
        
        this.browserView.webView.destroy();
      }

    }
    this.browserView = null;
    this.rootLayout.setOnClickListener(null);
    this.rootLayout = null;

    super.onDestroy();

  }


  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // Back is consumed only when a web view exists; otherwise returning false leaves back to the
    // system's default handling.
    boolean consumed = false;

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (this.browserView != null) {
        if (this.browserView.webView != null) {
          consumed = true;
          // A truthy return from the page's goBack, or a thrown error such as a missing function,
          // yields 'true' and GoBackCallback then navigates or finishes; false or undefined leaves
          // the page as it is.
          this.browserView.webView.evaluateWithCallback(
            String.format(
              "(function () { try { return %s() || false; } catch(e) { return true;} })() ? 'true' : 'false'",
              "goBack"),
          new GoBackCallback(this));
        }
      }
    }

    return consumed;
  }
  

  @Override
  protected void onResume() {
    super.onResume();
  }
  
}
