/*
 * Drives the page's social logins. The "facebook" type answers directly with a token and an
 * expiry, and a permission request returns a new token whose scopes include the one asked for. The
 * "twitter" type goes through the web login page in BrowserActivity. webLoginCloses plays that
 * page's script by hand: it fetches the HTML, cuts out the argument of window.close and passes it
 * to the browser's close bridge.
 */
package com.galvera.Galvera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.view.WebPage;
import com.galvera.Galvera.view.browser.BrowserActivity;
import com.galvera.Galvera.view.browser.GalveraBrowserCloseJavascriptInterface;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Social logins from the page, through the Facebook SDK (its stand-in) and through the web login in the browser. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
  /** The web login page in the browser on top runs its script, which closes the browser with its result; returns that. */
  public static String webLoginCloses() throws Exception {
    WebPage web = WebPage.of((BrowserActivity) ExampleHost.topActivity());
    // The browser on top must have loaded a page under the socnet URL from Config.
    assertTrue(web.getLastLoadedUrl().startsWith(Config.getString("kGalveraSocnetURLKey") + "/"));
    String html = web.fetch();
    // 13 is the length of "window.close(", so the cut starts right after the parenthesis and stops
    // before the last ");". For example, window.close({"a":1}); gives {"a":1}.
    String data = html.substring(html.indexOf("window.close(") + 13, html.lastIndexOf(");"));
    web.bridge(GalveraBrowserCloseJavascriptInterface.class).close(data);
    // Idling for 200 ms lets the closed browser's result reach the page before the data is
    // returned.
    WebPage.idle(200);
    return data;
  }

  @Test
  public void pageLogsInThroughTheFacebookSdkAndThroughTheWebLogin() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      WebPage page = LoginTest.openPage();
      int from = WebPage.scripts.size();
      page.trigger("social_network_login", "{\"type\":\"facebook\"}");
      // from is set once and never moved, because each flow waits for a differently named event.
      JSONObject fb = new JSONObject(WebPage.awaitEvent("social_network_login:facebook", from, 10000));
      assertEquals("stand-in-fb-token-1", fb.getString("access_token"));
      // The expiry must lie after the current time.
      assertTrue(fb.getLong("expires_at") > System.currentTimeMillis());

      page.trigger("social_network_ensure_permissions", "{\"type\":\"facebook\",\"access_token\":\"stand-in-fb-token-1\",\"permissions\":[\"publish_actions\"]}");
      JSONObject more = new JSONObject(WebPage.awaitEvent("social_network_ensure_permissions:facebook", from, 10000));
      // Asking for more permissions must replace the token with the next one.
      assertEquals("stand-in-fb-token-2", more.getString("access_token"));
      assertTrue(more.getString("scopes").contains("publish_actions"));

      // no SDK for twitter: its web login page in the browser closes with the token it got
      page.trigger("social_network_login", "{\"type\":\"twitter\"}");
      WebPage.idle(100);
      String data = webLoginCloses();
      assertTrue(data.contains("\"access_token\":\"twitter-token-"));
      // The page must receive exactly the text the web login page closed with.
      assertEquals(data, WebPage.awaitEvent("social_network_login:twitter", from, 10000));
    } finally {
      server.stop();
    }
  }
}
