/*
 * Robolectric test of the editor started from the sharing modal; the DeviceMp4 shadows let
 * recorded clips be written and read. The example game records for 1000 ms, the sharing modal
 * opens, and its page triggers open_editor_with_session with the latest session's id. The editor
 * is driven with the prepare, drag and until helpers of VideoEditorTest. After the trim and Share,
 * the test checks that the modal is back on top, has the page trigger upload_session, and then
 * checks the file list the stub server stored and the session's first upload item.
 */
package com.galvera.Galvera.view.videoplayer;

import static com.galvera.Galvera.view.videoplayer.VideoEditorTest.drag;
import static com.galvera.Galvera.view.videoplayer.VideoEditorTest.prepare;
import static com.galvera.Galvera.view.videoplayer.VideoEditorTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.view.ModalActivity;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** From the page: the sharing modal opens the editor on a session; Share returns to it (50002), where the page uploads the session with the trimmed clip as its main clip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMp4.Muxer.class, DeviceMp4.Extractor.class})
public class EditorFromSharingModalTest {
  @Test
  public void thePageEditsASessionAndUploadsTheTrimmedClip() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 1000);
      Session session = SessionManager.getLatestSession();
      WebPage page = WebPage.openSharingModal(game);
      // Kept so the test can check that Share returns to this same modal instance.
      ModalActivity modal = (ModalActivity) ExampleHost.topActivity();

      assertTrue(page.trigger("open_editor_with_session", "{\"id\":\"" + session.id + "\"}"));
      until(() -> ExampleHost.topActivity() instanceof GalveraVideoEditorActivity);
      GalveraVideoEditorActivity activity = (GalveraVideoEditorActivity) ExampleHost.topActivity();
      ShadowVideoView decoder = prepare(activity);
      GalveraRangeSlider slider = activity.findViewById(R.id.editorRangeSlider);
      // Moves the end handle left by half the slider's width, so about the second half is cut.
      drag(slider, slider.endPointView, -slider.getWidth() / 2);
      activity.findViewById(R.id.editorTrimButton).performClick();
      // The trim is done once the decoder plays a file listed as the session's trimmed screen
      // clip.
      until(() -> session.getFiles(ClipType.SCREEN_TRIMMED).contains(decoder.getVideoPath()));

      activity.findViewById(R.id.editorShareButton).performClick();
      until(() -> ExampleHost.topActivity() == modal);
      // Share finishes the editor instead of leaving it under the modal.
      assertTrue(activity.isDestroyed());
      assertTrue(page.trigger("upload_session", "{\"id\":\"" + session.id + "\"}"));
      until(() -> server.sessions.containsKey(session.id));
      // Only the trimmed clip is sent, not the original recording.
      assertEquals(Arrays.asList("screen_trimmed.mp4"), server.sessions.get(session.id).get("files"));
      assertEquals(ClipType.SCREEN_TRIMMED, session.uploadSession.items.get(0).file);
    } finally {
      server.stop();
    }
  }
}
