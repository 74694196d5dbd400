/*
 * Records a session in the example game, opens the sharing modal and exercises the page's session
 * commands: list_sessions, update_session, lookup_session and session_thumbnail_url. Answers
 * arrive as events in WebPage.scripts after the from index. Updates are also read back from the
 * session's session.json. The thumbnail is asked for twice: before any frame is registered with
 * Robolectric's MediaMetadataRetriever shadow, when it must fail, and after one is.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The page lists the recorded session, updates its metadata and gets its thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {
  @Test
  public void pageListsUpdatesAndShowsTheRecordedSession() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      WebPage page = WebPage.openSharingModal(game);
      Session session = SessionManager.getLatestSession();
      // An unclosed JSON object; each command appends its own fields and the closing brace.
      String id = "{\"id\":\"" + session.id + "\"";
      int from = WebPage.scripts.size();
      // The argument is an empty JSON string.
      assertTrue(page.trigger("list_sessions", "\"\""));
      JSONObject listed = new JSONObject(WebPage.event("session_list", from)).getJSONArray("sessions").getJSONObject(0);
      assertEquals(session.id, listed.getString("id"));
      assertEquals("STOPPED", listed.getString("state"));

      // Two updates, the first not persisted and the second persisted. Their client_metadata must
      // merge to hold both "title" and "level", and the persisted one must reach session.json.
      page.trigger("update_session", id + ",\"persist\":false,\"data\":{\"client_metadata\":{\"title\":\"Run\"}}}");
      page.trigger("update_session", id + ",\"persist\":true,\"data\":{\"client_metadata\":{\"level\":3}}}");
      JSONObject updated = new JSONObject(WebPage.event("session:" + session.id, from));
      assertEquals("{\"title\":\"Run\",\"level\":3}", updated.getJSONObject("client_metadata").toString());
      JSONObject saved = new JSONObject(FileUtils.readFile(FileUtils.getDataDirectory() + "/sessions/" + session.id + "/session.json", false));
      assertTrue(saved.getBoolean("persist"));
      assertEquals(3, saved.getJSONObject("client_metadata").getInt("level"));
      page.trigger("lookup_session", id + "}");
      // A lookup must give the same JSON as the last update.
      assertEquals(updated.toString(), WebPage.event("session:" + session.id, from));

      // no frame of the clip can be had yet: the page is told
      page.trigger("session_thumbnail_url", id + "}");
      assertTrue(WebPage.event("session_thumbnail_error:" + session.id, from) != null);
      // the device's decoder gives the clip's middle frame
      String clip = session.getFiles(ClipType.SCREEN).get(0);
      ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
      ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
      // The duration is 500 ms, and frame times are in microseconds, so 250000 is 250 ms, the
      // middle of the clip.
      ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
      ShadowMediaMetadataRetriever.addFrame(clip, 250000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
      page.trigger("session_thumbnail_url", id + "}");
      String url = new JSONObject(WebPage.event("session_thumbnail:" + session.id, from)).getString("thumbnail_url");
      // The data URL has a space after the comma; the base64 text starts after the first space.
      assertTrue(url.startsWith("data:image/jpg;base64, "));
      byte[] jpeg = Base64.decode(url.substring(url.indexOf(' ') + 1), Base64.DEFAULT);
      // A JPEG stream opens with the start-of-image marker, whose second byte is 0xD8.
      assertEquals(0xd8, jpeg[1] & 0xff);
    } finally {
      server.stop();
    }
  }
}
