/*
 * Plays a recording in the example game, opens and closes the sharing modal, and has the page send
 * one event of its own. The server must receive the recording, open and close events under the
 * default path, and the page's event under its own path. All four must carry one session id, equal
 * to AnalyticsSession's. awaitEvent polls the server's received events and is also used by
 * FailedAnalyticsTest.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A recording and an open and close of the sharing modal leave their events, and the page's, in the server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  @Test
  public void recordingSharingModalAndPageEventsReachTheServerWithOneSessionId() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      WebPage page = WebPage.openSharingModal(game);
      // send_analytics_event names a path and a list of events; the server files them under that
      // path with a leading slash.
      page.trigger("send_analytics_event", "{\"path\":\"sharing_modal/events\",\"events\":[{\"eventType\":\"shareShown\"}]}");
      page.trigger("close_webview", "{}");
      // Waiting for the game to hear onGalveraHidden comes before the closeGalvera event is looked
      // for.
      ExampleHost.await(game.events, "onGalveraHidden", 10000);
      // A set, so the four ids collapse to one entry exactly when they are all equal.
      Set<Object> ids = new HashSet<Object>();
      for (String type : new String[] { "recordSessionStarted", "openGalvera", "closeGalvera" }) {
        ids.add(awaitEvent(server, "/app/analytics/events", type).get("sessionId"));
      }
      ids.add(awaitEvent(server, "/sharing_modal/events", "shareShown").get("sessionId"));
      assertEquals(1, ids.size());
      assertEquals(AnalyticsSession.getSessionId(), ids.iterator().next());
    } finally {
      server.stop();
    }
  }

  /** The first event of this type the server received under path. */
  @SuppressWarnings("unchecked")
  static Map<String, Object> awaitEvent(StubServer server, String path, String type) {
    // A one-element array lets the polling lambda hand its match back.
    Map<String, Object>[] found = new Map[1];
    ExampleHost.waitFor(type + " under " + path, () -> {
      // Scans an array copy of the server's list; a path with no events yet gives an empty array,
      // and polling continues.
      for (Object e : server.analytics.events.containsKey(path) ? server.analytics.events.get(path).toArray() : new Object[0]) {
        // The null check keeps the first matching event even if later ones also match.
        if (found[0] == null && type.equals(((Map<String, Object>) e).get("eventType"))) found[0] = (Map<String, Object>) e;
      }
      return found[0] != null;
    }, 10000);
    return found[0];
  }
}
