/*
 * Robolectric test of the bridge as the login page uses it. The game's page triggers
 * authorize_user, which puts an AuthActivity on top, and the test then calls that screen's
 * WebAuthBridge methods with ids 0 to 5. Each call is answered by a script
 * window.auth.callback_<id>, which the test finds in WebPage.scripts, and the analytics call is
 * also checked in the stub server's request log. Closing the bridge ends the flow: the page gets a
 * user_authorized event that carries an error. The server is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.galvera.Galvera.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.galvera.Galvera.R;
import com.galvera.Galvera.account.LoginTest;
import com.galvera.Galvera.account.SocialLoginTest;
import com.galvera.Galvera.communication.WebAuthBridge;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login page retitles the top bar, asks if it may use the bridge, sends analytics, logs in to social networks and closes. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageBridgeTest {
  @Test
  public void loginPageUsesItsBridgeThenCloses() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      WebPage page = LoginTest.openPage();
      // Scripts from here on belong to this flow, and awaitEvent looks only past this index.
      int from = WebPage.scripts.size();
      page.trigger("authorize_user", "undefined");
      WebPage.idle(100);
      AuthActivity auth = (AuthActivity) ExampleHost.topActivity();
      WebAuthBridge bridge = WebPage.of(auth).bridge(WebAuthBridge.class);
      // Analytics posts already made while the page opened, so that only a new post counts later.
      int posts = Collections.frequency(server.requests, "POST /app/analytics/events");
      bridge.ai_changeTopBar("{\"title\":\"Sign in\",\"show_back_button\":true,\"custom_back_button_behaviour\":false}", "0");
      bridge.ai_isAllowed("1");
      bridge.ai_sendAnalyticsEvent("{\"event\":\"login_shown\"}", "2");
      bridge.ai_socialNetworkLogin("facebook", "3");
      WebPage.idle(300);
      assertEquals("Sign in", ((TextView) auth.findViewById(R.id.socialTopBarCenterLabel)).getText().toString());
      assertTrue(WebPage.scripts.contains("javascript:window.auth.callback_1({\"allowed\":true})"));
      assertTrue(WebPage.scripts.contains("javascript:window.auth.callback_2({})"));
      // The post goes out asynchronously, so this polls up to 100 idles of 50 until the count
      // passes posts.
      for (int i = 0; i < 100 && Collections.frequency(server.requests, "POST /app/analytics/events") == posts; i++) WebPage.idle(50);
      assertTrue(Collections.frequency(server.requests, "POST /app/analytics/events") > posts);
      // Only the start of the reply is fixed, its type and token; more fields may follow.
      String fb = "javascript:window.auth.callback_3({\"type\":\"facebook\",\"access_token\":\"stand-in-fb-token-1\"";
      assertTrue(WebPage.scripts.stream().anyMatch(script -> script.startsWith(fb)));

      // twitter's web login in the browser, over the login page
      bridge.ai_socialNetworkLogin("twitter", "4");
      WebPage.idle(100);
      // Drives the browser's web login until it closes and returns the data it handed back, which
      // must reach the page unchanged in callback_4.
      String data = SocialLoginTest.webLoginCloses();
      assertTrue(WebPage.scripts.contains("javascript:window.auth.callback_4(" + data + ")"));

      bridge.ai_close("5");
      // Closing from the bridge counts as a cancel by the user.
      JSONObject reply = new JSONObject(WebPage.awaitEvent("user_authorized", from, 10000));
      assertEquals("user cancelled", reply.getString("error"));
    } finally {
      server.stop();
    }
  }
}
