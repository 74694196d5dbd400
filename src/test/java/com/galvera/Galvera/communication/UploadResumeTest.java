/*
 * Robolectric test of a resumable upload: the stub server cuts off the screen clip upload at a set
 * byte count, and the client must ask what the server holds and send the rest. The test records a
 * clip, triggers upload_session from the sharing modal and polls until the first item completes.
 * It then checks the Content-Range headers the server saw and the bytes it assembled.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An upload the server cuts off is resumed from the range the server holds, and completes. */
@RunWith(RobolectricTestRunner.class)
public class UploadResumeTest {
  @Test
  public void interruptedUploadResumesFromTheServersRangeAndCompletes() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      WebPage page = WebPage.openSharingModal(game);
      Session session = SessionManager.getLatestSession();
      // The clip's bytes as recorded, to compare with what the server reassembles.
      byte[] screen = Files.readAllBytes(Paths.get(session.getFiles(ClipType.SCREEN).get(0)));
      int from = WebPage.scripts.size();
      // The server drops the first transfer after 100000 bytes.
      server.interruptAt = 100000;
      page.trigger("upload_session", "{\"id\":\"" + session.id + "\"}");
      UploadItem item = session.uploadSession.items.get(0);
      // Waits at most 15 s, idling WebPage in 16 ms steps, until the item completes; the asserts
      // below report any timeout.
      for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
          && item.status != UploadSession.UploadStatus.COMPLETED;) {
        WebPage.idle(16);
      }
      // the whole file, then a probe for what the server holds, then the rest
      int n = screen.length;
      assertEquals(Arrays.asList("none", "bytes */" + n, "bytes 100000-" + (n - 1) + "/" + n), server.contentRanges);
      assertArrayEquals(screen, server.received(session.id, "screen.mp4"));
      assertNull(WebPage.event("session_upload_error:" + session.id, from));
    } finally {
      server.stop();
    }
  }
}
