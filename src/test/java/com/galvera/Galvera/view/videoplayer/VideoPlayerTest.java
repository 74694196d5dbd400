/*
 * Runs the whole path: a ready example game records a clip, the clip is added to the StubServer as
 * three videos, and the sharing page's play_video trigger opens the player. Prepare and completion
 * are fired by hand through ShadowVideoView. The view report, the elapsed label and the end-screen
 * suggestions are awaited with until(). Back must send video_updated to the page, and the header
 * avatar must return to the modal and navigate the page to the uploader's profile.
 */
package com.galvera.Galvera.view.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.view.ModalActivity;
import com.galvera.Galvera.view.WebPage;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The page plays a video the server serves; it runs to the end screen and Back tells the page;
 * the uploader's avatar sends the page to the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
  @Test
  public void theWebAppPlaysAVideoToTheEndScreenAndGetsItBack() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      Galvera.getFilePath();
      String file = ExampleHost.await(game.events, "onFileReady", 10000);
      // The event reads onFileReady(<path>), so the path lies between the prefix and the last
      // character: "onFileReady(/tmp/a.mp4)" gives "/tmp/a.mp4".
      byte[] clip = Files.readAllBytes(new File(file.substring("onFileReady(".length(), file.length() - 1)).toPath());
      String video = server.addVideo("My run", 5, 7, clip);
      // Two more videos for the end screen, which must list two suggestions.
      server.addVideo("Other game", 6, 8, clip);
      server.addVideo("Same game", 6, 7, clip);
      WebPage page = WebPage.openSharingModal(game);

      // Scripts before this index are skipped when awaitEvent looks for video_updated later.
      int from = WebPage.scripts.size();
      assertTrue(page.trigger("play_video", video));
      GalveraVideoPlayerActivity activity = (GalveraVideoPlayerActivity) ExampleHost.topActivity();
      VideoPlayerView player = WebPage.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
      ShadowVideoView decoder = shadowOf(player.videoView);
      assertEquals(PlayerState.INIT, player.getState());
      assertEquals(View.VISIBLE, player.getComponent("loadingspinner").getContentView().getVisibility());
      // The decoder's path is a URL on the stub server; reading it must give back the uploaded
      // bytes unchanged.
      try (InputStream in = new URL(decoder.getVideoPath()).openStream()) {
        assertArrayEquals(clip, in.readAllBytes());
      }

      decoder.setDuration(4000);
      decoder.getOnPreparedListener().onPrepared(new MediaPlayer());
      WebPage.idle(300);
      assertEquals(PlayerState.STARTED, player.getState());
      assertEquals(View.GONE, player.getComponent("loadingspinner").getContentView().getVisibility());
      assertEquals(View.VISIBLE, player.getComponent("controls").getContentView().getVisibility());
      player.videoView.seekTo(2000); // the decoder plays on
      TextView elapsed = player.getComponent("timeline").getContentView().findViewById(R.id.videoTimeElapsedTextView);
      // The label follows playback on its own schedule, so it is polled.
      until(() -> "0:02".equals(elapsed.getText().toString()));
      until(() -> !server.views.isEmpty());
      assertEquals("{\"video_id\":1}", server.views.get(0));

      decoder.getOnCompletionListener().onCompletion(player.getMediaPlayer());
      WebPage.idle(300);
      assertEquals(PlayerState.COMPLETED, player.getState());
      View endscreen = player.getComponent("endscreen").getContentView();
      assertEquals(View.VISIBLE, endscreen.getVisibility());
      ViewGroup suggestions = endscreen.findViewById(R.id.endscreenVideoContainer);
      until(() -> suggestions.getChildCount() == 2);

      // Back must return to the modal and send video_updated for id 1, without a second view
      // report.
      activity.onBackPressed();
      String updated = WebPage.awaitEvent("video_updated", from, 5000);
      assertTrue(updated, updated.contains("\"id\":1"));
      assertTrue(ExampleHost.topActivity() instanceof ModalActivity);
      assertEquals(1, server.views.size());

      assertTrue(page.trigger("play_video", video));
      player = WebPage.find(ExampleHost.topActivity().getWindow().getDecorView(), VideoPlayerView.class);
      player.getComponent("header").getContentView().findViewById(R.id.userAvatarButton).performClick();
      WebPage.idle(300);
      assertTrue(ExampleHost.topActivity() instanceof ModalActivity);
      // The last script run in the page must navigate to the profile on the page's own port, with
      // its slashes escaped.
      String last = WebPage.scripts.get(WebPage.scripts.size() - 1);
      assertTrue(last, last.contains("window.navigate(\"http:\\/\\/127.0.0.1:" + new URL(page.getLastLoadedUrl()).getPort() + "\\/users\\/5?epkey=html\")"));
    } finally {
      server.stop();
    }
  }

  /** The SDK and the system run until the condition holds (answers from the server come back). */
  private static void until(BooleanSupplier condition) {
    // Loops up to 100 rounds of 50 ms; the final assert turns a timeout into a plain failure.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) WebPage.idle(50);
    assertTrue(condition.getAsBoolean());
  }
}
