/*
 * Runs an OAuth-style authorization-code sign-in inside a web view panel that sits over a
 * transparent full-screen root layout. onCreate builds the authorization URL from the intent's
 * client_id and redirect_uri. It also registers a WebAuthBridge for page scripts as "auth" and
 * loads the page. Page events then come back through onMessage, onTitleChanged and onClose to
 * update the top bar or end the activity. requestAccessToken turns a returned code into a form
 * POST to the configured token URL, whose reply goes to AccessTokenCallback. The options model is
 * shared by onCreate, the page callbacks and onKeyDown, whose back handling depends on its
 * customBackButton flag.
 */
package com.galvera.Galvera.view.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ApiClient;
import com.galvera.Galvera.communication.TitleChangeListener;
import com.galvera.Galvera.communication.UploadSessions;
import com.galvera.Galvera.communication.WebAppEventListener;
import com.galvera.Galvera.communication.WebAuthBridge;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.model.TopBarData;
import com.galvera.Galvera.model.TopBarData.DisplayMode;
import com.galvera.Galvera.view.GalveraActivity;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.ViewUtils;
import com.galvera.Galvera.view.WebViewJsBridge;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AuthActivity extends GalveraActivity implements WebAuthBridge.Listener,
    WebAppEventListener {
  /**
   * Transparent container that holds the auth panel; a click that reaches it, outside the panel,
   * ends the activity.
   */
  private RelativeLayout         rootLayout = null;
  AuthView                       authView   = null;
  /**
   * Top bar model built in onCreate and rewritten by onTitleChanged and onMessage; each change is
   * pushed to the top bar while holding the model's own lock.
   */
  private TopBarData options  = null;
  /**
   * Its listener is this activity, so onClose and onMessage calls from the page arrive here.
   */
  WebAuthBridge                     jsBridge   = null;


  // Exchanges the returned authorization code for an access token
  static void requestAccessToken(final AuthActivity activity, final String code) {
    // Without a code there is nothing to exchange, so the activity ends at once with result code 1
    // and an "error" entry, and the token endpoint is never called.
    if (code == null) {
      Bundle data = new Bundle();
      data.putString("error", "no code returned");
      activity.finishWithResult(1, data);
      return;
    }

    // Form fields of the authorization-code grant; client_id and redirect_uri are read from the
    // same intent extras that built the authorization URL in onCreate, so the two requests agree.
    List<NameValuePair> theParams = new ArrayList<NameValuePair>();
    theParams.add(new BasicNameValuePair("client_id", activity.getIntent().getStringExtra("client_id")));
    theParams.add(new BasicNameValuePair("client_secret", activity.getIntent().getStringExtra("client_secret")));
    theParams.add(new BasicNameValuePair("grant_type", "authorization_code"));
    theParams.add(new BasicNameValuePair("redirect_uri", activity.getIntent().getStringExtra("redirect_uri")));
    theParams.add(new BasicNameValuePair("code", code));

    UrlEncodedFormEntity entity = null;
    try {
      entity = new UrlEncodedFormEntity(theParams);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // The reply is handled by AccessTokenCallback, which is given this activity.
    ApiClient.request(ApiClient.HttpMethod.POST, Config.getString("kGalveraAccessTokenURLKey"), entity,
        new AccessTokenCallback(activity));
  }


  @Override
  public final void onClose() {
    // Reached through the bridge listener when the page asks to close.
    finish();
  }


  @Override
  public final void onTitleChanged(final String title) {
    // Only the title changes; the whole model is pushed again, so the other top bar settings stay
    // as they were.
    if (this.authView.topBar != null && this.options != null) {
      this.options.title = title;
      if (this.options != null) {
        synchronized (this.options) {
          this.authView.topBar.setModel(this.options);
        }
      }
    }
  }


  @Override
  public final void onMessage(final JSONObject params) {
    params.toString();

    // Fields are read in order and the first missing key throws, leaving later fields unchanged;
    // e.g. a message with "title" but no "show_back_button" updates only the title, and the model
    // is still pushed.
    if (this.authView.topBar != null && this.options != null) {

      try {
        this.options.title = params.getString("title");
        this.options.showBackButton = params.getBoolean("show_back_button");
        this.options.customBackButton = params.getBoolean("custom_back_button_behaviour");
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (this.options != null) {
        synchronized (this.options) {
          this.authView.topBar.setModel(this.options);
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


  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Small screens get a no-title theme; other screens request no title on the window, which has
    // to happen before addContentView below.
    if (DeviceInfo.isSmallScreen()) {
      setTheme(android.R.style.Theme_NoTitleBar);
    } else {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Setup the root view
    this.rootLayout = new RelativeLayout(this);
    ViewUtils.setBackgroundCompat(this.rootLayout, new ColorDrawable(Color.TRANSPARENT));
    
    // Handle clicks outside the activity
    this.rootLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The finish runs on the UI thread and only once the auth panel and its web view exist.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (authView != null) {
              GalveraWebView webView = authView.webView;
              if (webView != null) {
                finish();
              }
            }
          }});

      }});
    
    addContentView(this.rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // Setup runs only while no panel exists for this instance.
    if (this.authView == null) {
      // response_type=code asks the server for a code, which requestAccessToken later exchanges;
      // epkey is passed as "html".
      final HashMap<String, String> theParams = new HashMap<String, String>();
      theParams.put("response_type", "code");
      theParams.put("client_id", getIntent().getStringExtra("client_id"));
      theParams.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
      theParams.put("epkey", "html");
      final String theUrl = ApiClient.buildUrl(Config.getString("kGalveraAuthURLKey"), theParams);

      if (this.options == null) {
        this.options = new TopBarData(null);
      }

      // Default top bar: a labelled title with the logo, no back button, and a close button with a
      // localized label.
      this.options.displayMode = DisplayMode.LABEL;
      this.options.title = getResources().getString(R.string.galvera_app_name);

      this.options.showTopBar = true;
      this.options.showLogo = true;

      this.options.showBackButton = false;
      this.options.closeButtonAction = "close";
      this.options.closeButtonText = getResources().getString(R.string.galvera_close);


      // Create the view
      this.authView = new AuthView(this);

      // Initialize the top bar
      this.authView.topBar.setModel(this.options);

      this.authView.topBar.hideMenuButton();


      // The bridge is exposed to page scripts as "auth"; onDestroy removes it by the same name, so
      // both strings must stay equal.
      this.jsBridge = new WebAuthBridge(this.authView.webView);
      this.jsBridge.listener = this;

      WebViewJsBridge.addInterface(this.authView.webView, this.jsBridge, "auth");

      this.authView.webView.setWebViewClient(new AuthWebViewClient(this));
      
      this.authView.topBar.closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }};
      // Close and action buttons share one listener, so either one ends the activity.
      this.authView.topBar.actionClickListener = this.authView.topBar.closeClickListener;
      this.authView.webView.setListener(this);
      this.authView.webView.setMode(GalveraWebView.ViewMode.AUTH);
      // Strips "U; ", " wv" and any " Version/x.y" from the default user agent; e.g. "(Linux; U;
      // Android 4.4; wv) Version/4.0 Chrome/30" becomes "(Linux; Android 4.4;) Chrome/30".
      this.authView.webView.getSettings().setUserAgentString(this.authView.webView.getSettings()
          .getUserAgentString().replace("U; ", "").replace(" wv", "").replaceAll(" Version/(\\d+[.]\\d+)", ""));
      this.authView.webView.loadUrl(theUrl);
      
      // Add the view to the layout
      this.authView.contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      // The panel is added after the root is in place, and bringToFront keeps it above any other
      // child of the root.
      this.rootLayout.addView(this.authView.contentView);
      this.authView.contentView.bringToFront();

    }
  }


  @Override
  protected void onDestroy() {

    // Teardown detaches the top bar from UploadSessions, schedules both views for removal, then
    // removes the "auth" interface before the web view is destroyed and the references are
    // cleared.
    UploadSessions.unregisterListener(this.authView.topBar);

    // Remove the view from the layout
    ViewUtils.removeFromParentLater(this.authView.contentView);
    ViewUtils.removeFromParentLater(this.rootLayout);

    if (this.authView != null) {
      if (this.authView.webView != null) {
        WebViewJsBridge.removeInterface(this.authView.webView, "auth");
        this.authView.webView.destroy();
      }

    }
    this.authView = null;
    this.rootLayout.setOnClickListener(null);
    this.rootLayout = null;

    super.onDestroy();

  }


  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // The back key is always consumed, so the system never ends this activity on back; the page's
    // answer only decides whether the web view goes back a page.
    boolean handled = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handled = true;
      if (this.authView != null && this.authView.webView != null) {
        // Calls the page's goBack, or customGoBack once a message has set
        // custom_back_button_behaviour. It yields 'true' for a truthy return or for a thrown
        // error, e.g. when the function is not defined, and 'false' for false or undefined.
        this.authView.webView.evaluateWithCallback(
            String.format(
                "(function () { try { return %s() || false; } catch(e) { return true;} })() ? 'true' : 'false'",
                (this.options != null && this.options.customBackButton ? "customGoBack" : "goBack")),
            new TitleChangeListener() {
              @Override
              public void onTitleChanged(String result) {
                // Only a 'true' answer, in any letter case, moves the web view back.
                if (result.equalsIgnoreCase("true")) {
                  AuthActivity.this.authView.webView.goBack();
                }
              }});
      }
    }
    return handled;
  }


  @Override
  protected void onResume() {
    super.onResume();
  }
  
}
