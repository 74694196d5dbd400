/*
 * Shared setup for the browser and text input tests. open starts the server, a ready game and a
 * 300 ms recording, then opens and loads the sharing modal's page. The server is kept in a static
 * field that callers stop. openBrowser makes the modal's page ask for the in-app browser, waits
 * for it and loads its page.
 */
package com.galvera.Galvera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.view.browser.BrowserActivity;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.json.JSONObject;

/** Starts the SDK as the example host does and opens the sharing modal's page, loaded, on a short recording. */
public final class ModalPage {
  /**
   * Null until open runs; every caller must stop it after its test, since the next open replaces
   * it.
   */
  public static StubServer server;

  public static WebPage open() throws Exception {
    ExampleHost.registerEncoders();
    server = ExampleHost.startServer();
    ExampleGameActivity game = ExampleHost.startReadyGame();
    ExampleHost.record(game, 300);
    return WebPage.openSharingModal(game);
  }

  /** The page opens the in-app browser with this data; returns the browser with its page loaded. */
  public static BrowserActivity openBrowser(WebPage modal, JSONObject data) {
    assertTrue(modal.trigger("open_browser", data.toString()));
    // Polls up to 100 times with 16 ms of idle each, about 1.6 s, for a BrowserActivity on top; if
    // none comes, the cast below throws.
    for (int i = 0; i < 100 && !(ExampleHost.topActivity() instanceof BrowserActivity); i++) {
      WebPage.idle(16);
    }
    BrowserActivity browser = (BrowserActivity) ExampleHost.topActivity();
    WebPage page = WebPage.of(browser);
    // The browser must have loaded exactly the url in data, and that URL must answer 200.
    assertEquals(data.optString("url"), page.getLastLoadedUrl());
    assertEquals(200, page.load());
    return browser;
  }
}
