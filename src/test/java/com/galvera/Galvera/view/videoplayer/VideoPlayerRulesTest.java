/*
 * Drives a VideoPlayerView in a Robolectric-built GalveraVideoPlayerActivity against a fresh
 * StubServer per test. open() passes the video JSON as the videoData extra. start() fakes a
 * prepared decoder through ShadowVideoView, and idle() runs the main looper so that timers and
 * server answers arrive. shown() reads overlay visibility as one string in a fixed order, so each
 * assertion compares a whole set of overlays.
 */
package com.galvera.Galvera.view.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.view.WebPage;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

/** The player's rules: overlays per state, quality choice, the controls timer, seeking from the timeline. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerRulesTest {
  private StubServer server;
  /**
   * The JSON text the server returned; tests parse it again for urls, fallback_url or a new Video.
   */
  private String video;

  @Before
  public void startServer() throws Exception {
    server = ExampleHost.startServer();
    video = server.addVideo("Clip", 5, 7, new byte[] { 0, 0, 0, 24 });
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * setup() runs create, start and resume before the decor view is searched, so the player is
   * attached and already has the video.
   */
  private VideoPlayerView open() {
    Intent intent = new Intent().putExtra("videoData", video);
    GalveraVideoPlayerActivity activity = Robolectric.buildActivity(GalveraVideoPlayerActivity.class, intent).setup().get();
    return WebPage.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
  }

  /**
   * The duration is set before onPrepared fires so that the player sees 10000 ms when it handles
   * that call; 100 ms of looping then let it reach STARTED.
   */
  private static ShadowVideoView start(VideoPlayerView player) {
    ShadowVideoView decoder = shadowOf(player.videoView);
    decoder.setDuration(10000);
    decoder.getOnPreparedListener().onPrepared(new MediaPlayer());
    idle(100);
    return decoder;
  }

  /**
   * Joins the visible components with single spaces, in this order: timeline and header alone give
   * "timeline header".
   */
  private static String shown(VideoPlayerView player) {
    StringBuilder b = new StringBuilder();
    for (String name : new String[] { "timeline", "bottombar", "controls", "header", "endscreen", "loadingspinner", "errorindicator" }) {
      if (player.getComponent(name).getContentView().getVisibility() == View.VISIBLE) b.append(b.length() > 0 ? " " : "").append(name);
    }
    return b.toString();
  }

  @Test
  public void overlaysFollowTheState() {
    VideoPlayerView player = open();
    // Before onPrepared only the spinner shows and the bottom bar is disabled.
    idle(50);
    assertEquals("loadingspinner", shown(player));
    assertFalse(player.getComponent("bottombar").getContentView().isEnabled());
    ShadowVideoView decoder = start(player);
    assertEquals(PlayerState.STARTED, player.getState());
    assertEquals("timeline bottombar controls header", shown(player));
    assertTrue(player.getComponent("bottombar").getContentView().isEnabled());
    View controls = player.getComponent("controls").getContentView();
    assertEquals(View.VISIBLE, controls.findViewById(R.id.galveraControlPauseButton).getVisibility());
    controls.findViewById(R.id.galveraControlPauseButton).performClick();
    idle(50);
    assertEquals(PlayerState.PAUSED, player.getState());
    assertEquals(View.VISIBLE, controls.findViewById(R.id.galveraControlPlayButton).getVisibility());
    // Completion arrives while paused; the tap that follows must bring the controls back together
    // with the end screen.
    decoder.getOnCompletionListener().onCompletion(null);
    player.videoView.performClick();
    idle(50);
    assertEquals("timeline bottombar controls header endscreen", shown(player));
    // After an error, even hideControls leaves exactly the header and the error indicator showing.
    decoder.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    player.hideControls();
    idle(50);
    assertEquals("header errorindicator", shown(player));
  }

  @Test
  public void qualityFollowsTheConnectionAndFallsBack() throws Exception {
    VideoPlayerView slow = open(); // Robolectric's network: slow mobile data
    assertEquals(VideoPlayerView.LOW_QUALITY, slow.getQuality());
    // The quality picked on open decides the path: low quality plays urls.low.
    assertEquals(new JSONObject(video).getJSONObject("urls").getString("low"), shadowOf(slow.videoView).getVideoPath());
    ConnectivityManager connectivity = (ConnectivityManager) slow.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // An available LTE connection is the fast case, so the next player picks high quality.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    VideoPlayerView fast = open();
    assertEquals(VideoPlayerView.HIGH_QUALITY, fast.getQuality());
    JSONObject data = new JSONObject(video);
    data.getJSONObject("urls").remove("high");
    fast.setVideo(new Video(data));
    assertEquals(data.getJSONObject("urls").getString("low"), shadowOf(fast.videoView).getVideoPath());
    // put returns the same object, so this video is encoding and also lacks a high entry;
    // fallback_url wins.
    fast.setVideo(new Video(data.put("status", "encoding")));
    assertEquals(data.getString("fallback_url"), shadowOf(fast.videoView).getVideoPath());
    VideoPlayerView empty = new VideoPlayerView(fast.getContext());
    empty.setQuality(VideoPlayerView.HIGH_QUALITY); // no video yet: kept for the first one
    assertEquals(VideoPlayerView.HIGH_QUALITY, empty.getQuality());
  }

  @Test
  public void controlsHideAfterThreeSecondsAndATapShowsThem() {
    VideoPlayerView player = open();
    start(player);
    View controls = player.getComponent("controls").getContentView();
    assertEquals(View.VISIBLE, controls.getVisibility());
    // 3200 ms gives the three-second hide timer a margin; the controls end GONE, not INVISIBLE.
    idle(3200);
    assertEquals(View.GONE, controls.getVisibility());
    player.videoView.performClick();
    idle(50);
    assertEquals(View.VISIBLE, controls.getVisibility());
    player.pause();
    idle(3200);
    assertEquals(View.VISIBLE, controls.getVisibility());
  }

  @Test
  public void draggingTheTimelineSeeks() {
    VideoPlayerView player = open();
    start(player);
    GalveraRangeSlider slider = player.getComponent("timeline").getContentView().findViewById(R.id.videoRangeSlider);
    // More looping lets the slider lay out, so its children have real positions.
    idle(100);
    View tracker = slider.getChildAt(5); // the slider adds its tracker last
    // The press lands on the tracker's centre and the move goes to the slider's middle, which is
    // about half of the 10000 ms duration.
    float x = tracker.getLeft() + tracker.getWidth() / 2f;
    float y = slider.getHeight() / 2f;
    float middle = slider.getWidth() / 2f;
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, middle, y, 0));
    TextView elapsed = player.getComponent("timeline").getContentView().findViewById(R.id.videoTimeElapsedTextView);
    // Read before release: the label must already show the dragged time.
    String dragged = elapsed.getText().toString();
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, middle, y, 0));
    idle(50);
    int position = player.videoView.getCurrentPosition();
    // The label read mid-drag must match the position after release, e.g. 5000 ms gives "0:05".
    // The seek must land between 4400 and 5600 ms.
    assertEquals("0:0" + position / 1000, dragged);
    assertEquals(5000.0, position, 600.0);
  }

  @Test
  public void theViewIsReportedOncePerVideo() throws Exception {
    VideoPlayerView player = open();
    start(player);
    player.pause();
    player.play();
    player.setVideo(new Video(new JSONObject(video)));
    start(player);
    // A second video must add exactly one report, with id 2.
    player.setVideo(new Video(new JSONObject(server.addVideo("Next", 6, 7, new byte[] { 1 }))));
    start(player);
    // Polls up to 100 × 50 ms for both reports, then loops 100 ms more so that a late duplicate
    // would show in the exact list.
    for (int i = 0; i < 100 && server.views.size() < 2; i++) idle(50);
    idle(100);
    assertEquals("[{\"video_id\":1}, {\"video_id\":2}]", server.views.toString());
  }

  @Test
  public void backReturnsTheVideoAtItsPosition() throws Exception {
    VideoPlayerView player = open();
    start(player);
    player.videoView.seekTo(2000);
    GalveraVideoPlayerActivity activity = (GalveraVideoPlayerActivity) player.getContext();
    activity.onBackPressed();
    // The result's data bundle holds the video JSON, with resume_position taken at the time of
    // Back.
    JSONObject data = new JSONObject(shadowOf(activity).getResultIntent().getBundleExtra("data").getString("data"));
    assertEquals(2000, data.getInt("resume_position"));
  }

  /** The main looper runs on for the given (wall clock) time: the player's timers are real. */
  private static void idle(long millis) {
    // Each pass runs 16 ms of the looper's clock, and passes repeat until millis of wall time have
    // gone, so a slower machine runs fewer passes.
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
  }
}
