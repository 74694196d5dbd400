/*
 * Logs in, stores a username and resets the identifier, then checks after a restart that the
 * stored account keeps both the token and the profile. It then logs out. The page must get a
 * not-authorized store change and, after another restart, an empty account.
 */
package com.galvera.Galvera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page stores the player's profile, resets the identifier and logs out; the stored account goes too. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
  @Test
  public void profileIsStoredWithTheAccountAndLogoutReachesThePage() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      WebPage page = LoginTest.openPage();
      String token = LoginTest.logIn(page).getString("access_token");
      page.trigger("update_user_info", "{\"username\":\"ann\"}");
      String id = AccountManager.getIdentifier();
      page.trigger("reset_identifier", "undefined");
      // reset_identifier must produce an identifier different from the one read just before.
      assertNotEquals(id, AccountManager.getIdentifier());
      LoginTest.restart();
      int from = WebPage.scripts.size();
      page.trigger("authorized_user", "{}");
      JSONObject account = new JSONObject(WebPage.awaitEvent("authorized_user", from, 10000));
      assertEquals(token, account.getString("access_token"));
      assertEquals("ann", account.getJSONObject("profile").getString("username"));

      from = WebPage.scripts.size();
      page.trigger("deauthorize_user", "{}");
      // Logging out must send the not-authorized error as the store change.
      assertEquals("{\"error\":\"not authorized\"}", WebPage.awaitEvent("account_store_did_change", from, 10000));
      LoginTest.restart();
      // from still counts scripts only up to before deauthorize_user. That excludes the earlier
      // authorized_user answer, so only the answer given after logout can match.
      page.trigger("authorized_user", "{}");
      assertEquals("{}", WebPage.awaitEvent("authorized_user", from, 10000));
    } finally {
      server.stop();
    }
  }
}
