/*
 * Logs in with LoginTest's helpers and has the page add a connection through the connect page. It
 * then asks twice for the connection list. The second answer must come from the cache, so the stub
 * server must see exactly one GET /me/connections.
 */
package com.galvera.Galvera.account;

import static org.junit.Assert.assertEquals;

import com.galvera.Galvera.view.WebPage;
import com.galvera.Galvera.view.auth.AddConnectionActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page connects a service to the account on the connect page, lists the connections, then gets the cached list. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
  @Test
  public void pageConnectsAServiceAndListsConnectionsOnceThenFromTheCache() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      WebPage page = LoginTest.openPage();
      LoginTest.logIn(page);
      // from is the number of scripts run so far and is passed to awaitEvent as the point where
      // its search starts.
      int from = WebPage.scripts.size();
      page.trigger("add_connection", "{\"service\":\"twitter\"}");
      WebPage.idle(100);
      // The add_connection trigger left AddConnectionActivity on top; redirect finishes its page
      // so the result event can reach the page.
      WebPage.of((AddConnectionActivity) ExampleHost.topActivity()).redirect();
      assertEquals("{\"service\":\"twitter\",\"success\":true}", WebPage.awaitEvent("add_connection", from, 10000));

      String list = "{\"connections\":[{\"service\":\"twitter\"}]}";
      page.trigger("list_connections", "{}");
      assertEquals(list, WebPage.awaitEvent("connection_list", from, 10000));
      // from moves forward so that the second list answer is not confused with the first one.
      from = WebPage.scripts.size();
      page.trigger("list_connections", "{\"reload\":false}");
      assertEquals(list, WebPage.awaitEvent("connection_list", from, 10000));
      assertEquals(1, Collections.frequency(server.requests, "GET /me/connections"));
    } finally {
      server.stop();
    }
  }
}
