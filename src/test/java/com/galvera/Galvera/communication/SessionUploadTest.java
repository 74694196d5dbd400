/*
 * Records two sessions, opens the sharing modal and uploads the first, asking for its thumbnail
 * first so the thumbnail made from the decoded frame is among the uploaded files. The server's
 * upload rate is slowed so the top bar's progress can be watched. The test polls the top bar's
 * upload layout and progress bar, then checks the page's video info, the session's final state and
 * the bytes the server received. Finally it stops the server and uploads the second session to see
 * the failure in the top bar label and a session_upload_error event.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The page uploads a recorded session; the top bar shows the progress, the server gets the
 * files. An upload that cannot reach the server is reported in the top bar and to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionUploadTest {
  @Test
  public void uploadLeavesTheFilesOnTheServerWithProgressInTheTopBarAndAFailureIsReported() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      Session session = SessionManager.getLatestSession();
      // A second recording, so a newer session exists for the failing upload.
      ExampleHost.record(game, 200);
      WebPage page = WebPage.openSharingModal(game);
      Activity modal = ExampleHost.topActivity();
      String screen = session.getFiles(ClipType.SCREEN).get(0);
      // the page shows the session's thumbnail first, made from the clip's frame the device decodes
      ShadowMediaMetadataRetriever.addMetadata(screen, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
      ShadowMediaMetadataRetriever.addMetadata(screen, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
      ShadowMediaMetadataRetriever.addMetadata(screen, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
      ShadowMediaMetadataRetriever.addFrame(screen, 250000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
      page.trigger("session_thumbnail_url", "{\"id\":\"" + session.id + "\"}");

      int from = WebPage.scripts.size();
      // the server takes about a second for the clip, so the progress is reported while it runs
      server.uploadBytesPerSecond = new File(screen).length();
      page.trigger("upload_session", "{\"id\":\"" + session.id + "\"}");
      JSONObject video = new JSONObject(WebPage.awaitEvent("session_video_info:" + session.id, from, 10000));
      assertEquals(session.id, video.getString("session_id"));
      // Video info lists the uploaded file names in this order.
      assertEquals("[\"screen.mp4\",\"thumbnail.jpg\"]", video.getJSONArray("files").toString());
      View uploading = modal.findViewById(R.id.socialTopBarUploadLayout);
      ProgressBar bar = (ProgressBar) modal.findViewById(R.id.socialTopBarUploadProgressBar);
      TreeSet<Integer> shown = new TreeSet<Integer>();
      // Polls for up to 20 seconds, stopping once progress has been seen and the upload layout has
      // left view.
      for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
          && (shown.isEmpty() || uploading.getVisibility() == View.VISIBLE);) {
        // Progress is sampled only while the upload layout is visible.
        if (uploading.getVisibility() == View.VISIBLE) shown.add(bar.getProgress());
        WebPage.idle(16);
      }
      assertEquals(View.GONE, uploading.getVisibility());
      // The first sample must be 0 and the last above 0, showing that progress moved during the
      // upload.
      assertTrue(shown.toString(), shown.first() == 0 && shown.last() > 0);
      assertEquals("STOPPED", new JSONObject(WebPage.event("session:" + session.id, from)).getString("state"));
      assertNull(WebPage.event("session_upload_error:" + session.id, from));
      // The server must hold the clip and the thumbnail byte for byte.
      assertArrayEquals(Files.readAllBytes(Paths.get(screen)), server.received(session.id, "screen.mp4"));
      assertArrayEquals(Files.readAllBytes(Paths.get(session.getFiles(ClipType.THUMBNAIL).get(0))),
          server.received(session.id, "thumbnail.jpg"));

      // the next session's upload cannot reach the server: the top bar and the page say so
      server.stop();
      // The latest session is now the second recording.
      String next = SessionManager.getLatestSession().id;
      page.trigger("upload_session", "{\"id\":\"" + next + "\"}");
      // Waits for the page to hear that the upload failed before the top bar is checked.
      WebPage.awaitEvent("session_upload_error:" + next, from, 10000);
      TextView label = (TextView) modal.findViewById(R.id.socialTopBarCenterLabel);
      assertEquals(View.VISIBLE, label.getVisibility());
      assertEquals(modal.getString(R.string.galvera_upload_failed_text), label.getText().toString());
    } finally {
      server.stop();
    }
  }
}
