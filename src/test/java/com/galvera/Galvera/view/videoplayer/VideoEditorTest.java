/*
 * Robolectric test of the whole editor path from the example game, together with the prepare, drag
 * and until helpers the other editor tests use. A 1000 ms recording is made, and
 * Galvera.playLastRecording opens the editor on the latest session. prepare gives the editor's
 * video view the readiness and duration a device's player would report. The user's drags and
 * clicks then trim, undo and share, and the trimmed file is compared with the recording through
 * DeviceMp4.read. until is the one wait used throughout: it idles in steps of 50 until a condition
 * holds, or fails the test.
 */
package com.galvera.Galvera.view.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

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

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** The host plays its last recording in the editor; the user trims it, undoes the trim and shares it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMp4.Muxer.class, DeviceMp4.Extractor.class})
public class VideoEditorTest {
  @Test
  public void playLastRecordingOpensTheEditorWhichTrimsUndoesAndShares() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 1000);
      Session session = SessionManager.getLatestSession();
      String screen = session.getFiles(ClipType.SCREEN).get(0);
      Galvera.playLastRecording();
      // Waits up to 10000 for the host's event that the editor is showing before reading the top
      // activity.
      ExampleHost.await(game.events, "onGalveraShown", 10000);
      GalveraVideoEditorActivity activity = (GalveraVideoEditorActivity) ExampleHost.topActivity();
      assertEquals(session.id, activity.getIntent().getStringExtra("sessionId"));
      ShadowVideoView decoder = prepare(activity);
      assertEquals(screen, decoder.getVideoPath());
      // Taken from the file's last sample, the same value prepare gave the decoder.
      int duration = DeviceMp4.durationMs(screen);

      // the user drags the handles a quarter inwards each and trims
      GalveraRangeSlider slider = activity.findViewById(R.id.editorRangeSlider);
      drag(slider, slider.startPointView, slider.getWidth() / 4);
      drag(slider, slider.endPointView, -slider.getWidth() / 4);
      // Both ends in us, from the handles' fractions of the duration truncated to ms.
      long start = (long) (slider.getMinValue() * duration) * 1000, end = (long) (slider.getMaxValue() * duration) * 1000;
      // The handles must have moved inward from both ends.
      assertTrue(start > 0 && end < duration * 1000L);
      activity.findViewById(R.id.editorTrimButton).performClick();
      // The processing text shows while the trim runs and is hidden once the decoder holds the
      // trimmed clip.
      assertTrue(activity.findViewById(R.id.editorProcessingText).isShown());
      until(() -> session.getFiles(ClipType.SCREEN_TRIMMED).contains(decoder.getVideoPath()));
      String trimmed = session.getFiles(ClipType.SCREEN_TRIMMED).get(0);
      assertFalse(activity.findViewById(R.id.editorProcessingText).isShown());
      List<String> part = DeviceMp4.read(screen, start, end);
      assertEquals(part, DeviceMp4.read(trimmed, 0, Long.MAX_VALUE));
      // The trimmed part must hold more than 10 entries and at least 10 fewer than the recording,
      // mime entries included.
      assertTrue(part.size() > 10 && part.size() < DeviceMp4.read(screen, 0, Long.MAX_VALUE).size() - 10);
      // After a trim, the trimmed screen clip becomes the session's main clip.
      assertEquals(ClipType.SCREEN_TRIMMED, session.getMainClipType());

      activity.findViewById(R.id.editorUndoTrimButton).performClick();
      // Undo puts the recording back in the decoder and deletes the trimmed file.
      assertEquals(screen, decoder.getVideoPath());
      assertTrue(session.getFiles(ClipType.SCREEN_TRIMMED).isEmpty());
      assertFalse(new File(trimmed).exists());

      activity.findViewById(R.id.editorShareButton).performClick();
      until(() -> ExampleHost.topActivity() instanceof ModalActivity);
      // Share opens the sharing modal page.
      assertTrue(WebPage.of(ExampleHost.topActivity()).getLastLoadedUrl().endsWith("/sharing_modal?epkey=html"));
    } finally {
      server.stop();
    }
  }

  /** The decoder has the editor's clip ready, with the duration a device's player gives it; returns the decoder. */
  static ShadowVideoView prepare(GalveraVideoEditorActivity activity) throws IOException {
    // The editor's player is found by class in the decor view, and the shadow of its VideoView is
    // the decoder.
    ShadowVideoView decoder = shadowOf(WebPage.find(activity.getWindow().getDecorView(), EditorPlayerView.class).videoView);
    // The editor sets the path, possibly after the activity starts, so this waits for it.
    until(() -> decoder.getVideoPath() != null);
    // The shadow has no duration of its own, so it is read from the file as a device would report
    // it.
    decoder.setDuration(DeviceMp4.durationMs(decoder.getVideoPath()));
    // Calls the editor's prepared listener as the platform would once playback is ready, passing a
    // new MediaPlayer.
    decoder.getOnPreparedListener().onPrepared(new MediaPlayer());
    // Lets the editor react to being prepared before the test goes on.
    WebPage.idle(300);
    return decoder;
  }

  /** The user's finger: down on the handle, moved by dx, up. */
  static void drag(GalveraRangeSlider slider, View handle, int dx) {
    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) handle.getLayoutParams();
    // The touch point is the handle's center, taken from its left and top margins in the slider.
    float x = p.leftMargin + handle.getWidth() / 2f, y = p.topMargin + handle.getHeight() / 2f;
    // Down, move and up come at times 0, 10 and 20, all sent to the slider, which moves the
    // handle.
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    // Lets the slider's changes reach the player before the next step.
    WebPage.idle(50);
  }

  /** The SDK and the system run until the condition holds. */
  static void until(BooleanSupplier condition) {
    // Up to 100 idles of 50, checking the condition before each one.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) WebPage.idle(50);
    // Checked once more, so a condition that never holds fails the test here.
    assertTrue(condition.getAsBoolean());
  }
}
