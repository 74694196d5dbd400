/*
 * Opens the sharing modal once and launches four in-app browsers from it, each with different
 * data. Each section reads the browser's outgoing events from WebPage.scripts after an index it
 * records, so events from earlier sections can't match. All sections share the modal and the
 * server from ModalPage, which the @After method stops. The last section puts an account in place
 * by reflection on AccountManager's static field, then checks which pages receive the token.
 */
package com.galvera.Galvera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.galvera.Galvera.R;
import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.view.browser.BrowserActivity;
import com.galvera.Galvera.view.browser.GalveraBrowserCloseJavascriptInterface;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app browser rules: end_prefix, show_toolbar, Back past the history (the page's goBack decides first), window.close data and the token's pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {
  @After
  public void stop() {
    // ModalPage.server is static and set by ModalPage.open, so this one stop covers whatever the
    // test started.
    ModalPage.server.stop();
  }

  @Test
  public void endPrefixBackAndCloseData() throws Exception {
    WebPage modal = ModalPage.open();
    String base = ModalPage.server.start();
    BrowserActivity browser = ModalPage.openBrowser(modal, new JSONObject().put("url", base + "a").put("id", 1).put("end_prefix", base + "done"));
    WebPage page = WebPage.of(browser);
    WebViewClient client = page.getWebViewClient();
    // A URL outside end_prefix is not taken, so the web view itself would load it.
    assertFalse(client.shouldOverrideUrlLoading(page.view(), base + "b"));
    // Scanning starts here, so only a browser_closed sent for the next URL can match.
    int from = WebPage.scripts.size();
    // A URL starting with end_prefix is taken, closes the browser, and is reported whole, query
    // included, as end_url.
    assertTrue(client.shouldOverrideUrlLoading(page.view(), base + "done?code=9"));
    assertEquals(base + "done?code=9", new JSONObject(WebPage.awaitEvent("browser_closed", from, 10000)).getString("end_url"));

    browser = ModalPage.openBrowser(modal, new JSONObject().put("url", base + "a").put("id", 2).put("show_toolbar", false));
    assertEquals(View.GONE, browser.findViewById(R.id.galveraBrowserBottomBar).getVisibility());
    page = WebPage.of(browser);
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // Back is consumed at once; whether the browser closes is settled later by the page's answer
    // through the callback bridge.
    assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    WebPage.idle(50);
    // The first Back press uses callback id 0, and the answer "false" leaves the browser open, as
    // the next assertion checks.
    page.bridge(JsCallbackBridge.class).callback(0, "false");
    WebPage.idle(50);
    assertFalse("the page went back itself", browser.isFinishing());
    browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    WebPage.idle(50);
    from = WebPage.scripts.size();
    // The second Back press uses callback id 1, and "true" closes the browser. browser_closed then
    // carries this browser's id 2 and its current URL, unchanged because nothing navigated.
    page.bridge(JsCallbackBridge.class).callback(1, "true");
    JSONObject closed = new JSONObject(WebPage.awaitEvent("browser_closed", from, 10000));
    assertEquals(2, closed.getInt("id"));
    assertEquals(base + "a", closed.getString("end_url"));

    browser = ModalPage.openBrowser(modal, new JSONObject().put("url", base + "a").put("id", 3));
    assertTrue("the page's window.close is routed with {} for no data",
        WebPage.scripts.stream().anyMatch(s -> s.startsWith("javascript:window.close = function (data) { data = data || {};")));
    from = WebPage.scripts.size();
    // An empty close argument gives an empty data object in browser_closed.
    WebPage.of(browser).bridge(GalveraBrowserCloseJavascriptInterface.class).close("");
    assertEquals(0, new JSONObject(WebPage.awaitEvent("browser_closed", from, 10000)).getJSONObject("data").length());

    // A logged-in player's token goes to the trusted host over https only
    page = WebPage.of(ModalPage.openBrowser(modal, new JSONObject().put("url", base + "a").put("id", 4)));
    AccountManager.getAccount();
    // The private static field is overwritten, so the Account built here is what the browser sees
    // when later pages finish.
    Field account = AccountManager.class.getDeclaredField("account");
    account.setAccessible(true);
    account.set(null, new Account("tok-1"));
    for (String url : new String[] { "http://videohub.example/a", "https://videohub.example/a" }) {
      from = WebPage.scripts.size();
      page.getWebViewClient().onPageFinished(page.view(), url);
      WebPage.idle(50);
      // For each URL, the token appears in the scripts sent after onPageFinished exactly when the
      // scheme is https. The http page gets no script containing it, and the https page does.
      assertEquals(url, url.startsWith("https:"), WebPage.scripts.subList(from, WebPage.scripts.size()).stream().anyMatch(s -> s.contains("tok-1")));
    }
  }
}
