/*
 * Robolectric tests of the login screen that AccountManager.requestLogin opens against a stub
 * server and the example game. Before each test the server and game start, and after it the server
 * stops. Each test opens the screen through open(), then drives its page and JavaScript bridge
 * directly. The listener given to requestLogin copies every error message into errors, so the
 * tests can check what the game was told. One test checks that the bridge's answer depends on the
 * host of the asking page, the other that a redirect without a code finishes the screen with
 * result code 1 and no token request.
 */
package com.galvera.Galvera.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.AccountStoreListener;
import com.galvera.Galvera.communication.WebAuthBridge;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's rules: the bridge answers only pages on the login host; a redirect without a code ends the login with an error. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {
  StubServer server;
  /**
   * JUnit makes a new instance for each test, so this list starts empty in each one.
   */
  final List<String> errors = new ArrayList<String>();

  @Before
  public void startGame() throws Exception {
    server = ExampleHost.startServer();
    ExampleHost.startGame();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** The game asks for a login; returns the login screen. */
  AuthActivity open() {
    // Accepts every login; onError records the message and returns the result of add, which is
    // true.
    AccountManager.requestLogin(new AccountStoreListener() {
      public boolean onLogin(Account account) {
        return true;
      }

      public boolean onError(Exception e) {
        return errors.add(e.getMessage());
      }
    });
    // Lets the login activity start before it is read as the top activity.
    WebPage.idle(100);
    return (AuthActivity) ExampleHost.topActivity();
  }

  @Test
  public void bridgeAnswersTheLoginHostAndRefusesAnother() {
    AuthActivity auth = open();
    WebPage page = WebPage.of(auth);
    WebAuthBridge bridge = page.bridge(WebAuthBridge.class);
    // Asked while the page is still on the login host; the id picks the callback, so the answer
    // comes through callback_0.
    bridge.ai_isAllowed("0");
    WebPage.idle(100);
    // the page follows a link to another host, which gets the bridge's script too
    assertFalse(page.navigate(Config.getString("kGalveraBaseWebUrlKey").replace("127.0.0.1", "localhost") + "/other"));
    assertTrue(WebPage.scripts.contains("javascript:" + auth.jsBridge.script));
    assertEquals(View.GONE, auth.authView.progressBar.getVisibility());
    // Now asked from localhost, the same stub server under another host name, so the answer in
    // callback_1 is a refusal naming that host.
    bridge.ai_isAllowed("1");
    WebPage.idle(100);
    assertTrue(WebPage.scripts.contains("javascript:window.auth.callback_0({\"allowed\":true})"));
    assertTrue(WebPage.scripts.contains("javascript:window.auth.callback_1({\"error\":\"accessing auth interfaces is not allowed from host localhost\"})"));
  }

  @Test
  public void redirectWithoutACodeEndsWithAnErrorAndNoTokenRequest() {
    AuthActivity auth = open();
    // The redirect carries state but no code; navigate returns true here, while it returned false
    // for the other host.
    assertTrue(WebPage.of(auth).navigate(Config.getString("kGalveraRedirectURIKey") + "?state=1"));
    assertTrue(auth.isFinishing());
    assertEquals(1, shadowOf(auth).getResultCode());
    assertEquals("no code returned", shadowOf(auth).getResultIntent().getBundleExtra("data").getString("error"));
    // Checked before any idle, so the screen has already decided that no token exchange is due.
    assertFalse(server.requests.contains("POST /oauth2/access_token"));
    // The listener's error arrives only after the looper runs, so the test idles before reading
    // errors.
    WebPage.idle(100);
    assertEquals(Arrays.asList("no code returned"), errors);
  }
}
