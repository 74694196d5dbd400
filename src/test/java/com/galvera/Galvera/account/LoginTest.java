/*
 * Holds the login helpers the other account tests share and tests the login flow itself. openPage
 * starts a ready game, records 300 ms and opens the sharing modal's page. loginPage fires a page
 * event and returns the login activity now on top. logIn completes that page and returns the
 * authorized account. restart clears AccountManager's static loaded flag and account, so the next
 * request has to load the stored account again.
 */
package com.galvera.Galvera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.view.WebPage;
import com.galvera.Galvera.view.auth.AuthActivity;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page asks for the player; a wrong code ends in an error, the login page's code in the account, which a restart loads. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  /** Starts the SDK as the example host does and opens the sharing modal's page. */
  public static WebPage openPage() throws Exception {
    ExampleGameActivity game = ExampleHost.startReadyGame();
    ExampleHost.record(game, 300);
    return WebPage.openSharingModal(game);
  }

  /** The page asks the player to log in; returns the login page. */
  static WebPage loginPage(WebPage page, String event, String data) {
    assertTrue(page.trigger(event, data));
    // Idling lets the triggered event run, so the login activity is on top before it is wrapped.
    WebPage.idle(100);
    return WebPage.of((AuthActivity) ExampleHost.topActivity());
  }

  /** The page logs the player in through the login page; returns the account the page got. */
  static JSONObject logIn(WebPage page) throws Exception {
    // The script count taken before the trigger tells awaitEvent where to start looking.
    int from = WebPage.scripts.size();
    loginPage(page, "authorize_user", "undefined").redirect();
    return new JSONObject(WebPage.awaitEvent("user_authorized", from, 10000));
  }

  /** A later run: nothing loaded yet. */
  static void restart() throws Exception {
    for (String name : new String[] { "loaded", "account" }) {
      // The fields are not public, so setAccessible comes before set; a null target works because
      // they are static.
      Field f = AccountManager.class.getDeclaredField(name);
      f.setAccessible(true);
      // loaded goes back to false and account to null. The cast gives both branches of the
      // conditional the type Object.
      f.set(null, name.equals("loaded") ? (Object) false : null);
    }
  }

  @Test
  public void pageLogsInThroughTheLoginPageAndARestartLoadsTheAccount() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      WebPage page = openPage();
      int from = WebPage.scripts.size();
      // the player comes back with a code the server did not issue
      WebPage login = loginPage(page, "authorize_user", "undefined");
      // The redirect URI arrives with a code the stub server never issued. navigate must accept
      // it, the answer must be an error mentioning a 400 reply, and no account may be kept.
      assertTrue(login.navigate(Config.getString("kGalveraRedirectURIKey") + "?code=forged"));
      JSONObject error = new JSONObject(WebPage.awaitEvent("user_authorized", from, 10000));
      assertTrue(error.getString("error").contains("returned 400"));
      assertNull(AccountManager.getAccount());

      from = WebPage.scripts.size();
      login = loginPage(page, "authorized_user", "{\"fetch\":true,\"create\":true}");
      // The login page first loads the auth URL with a query string. Following its redirect must
      // yield a code the stub server issued, starting with code-.
      assertTrue(login.getLastLoadedUrl().startsWith(Config.getString("kGalveraAuthURLKey") + "?"));
      assertTrue(login.redirect().startsWith(Config.getString("kGalveraRedirectURIKey") + "?code=code-"));
      String account = WebPage.awaitEvent("authorized_user", from, 10000);
      String token = new JSONObject(account).getString("access_token");
      assertTrue(token.startsWith("token-"));
      // WebPage.event reads without waiting, so the store-change event carrying the same account
      // text must already be present.
      assertEquals(account, WebPage.event("account_store_did_change", from));

      // the page asks again in a later run: the stored account is loaded
      restart();
      from = WebPage.scripts.size();
      // After restart nothing is loaded, so the token in this answer must come from the stored
      // account.
      assertTrue(page.trigger("authorized_user", "{}"));
      assertEquals(token, new JSONObject(WebPage.awaitEvent("authorized_user", from, 10000)).getString("access_token"));
    } finally {
      server.stop();
    }
  }
}
