/*
 * Robolectric tests of the video editor's rules on sessions built directly with MediaMuxer, which
 * the DeviceMp4 shadows turn into files of 90 frames. Each test builds a session of chosen clip
 * types with session(). It then starts the editor with open(), which readies the decoder and keeps
 * the player, decoder and slider in fields, and drags handles or presses buttons. Trims are
 * checked by comparing DeviceMp4.read of the original over the selected range with the whole
 * trimmed file. Uploads are checked through the item list that uploaded() builds.
 */
package com.galvera.Galvera.view.videoplayer;

import static com.galvera.Galvera.view.videoplayer.VideoEditorTest.drag;
import static com.galvera.Galvera.view.videoplayer.VideoEditorTest.prepare;
import static com.galvera.Galvera.view.videoplayer.VideoEditorTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.View;
import android.widget.VideoView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.UploadItem;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** The editor's rules: the selection's limits and playback inside it, what a trim makes and the upload takes, undo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMp4.Muxer.class, DeviceMp4.Extractor.class})
public class EditorRulesTest {
  /** The clips' duration in ms: the time of the last of 90 frames 1/30 s apart. */
  static final int DURATION = 2966;
  // The remaining fields are set by open(): player is found in the view tree, and decoder is the
  // shadow of its video view.
  StubServer server;
  GalveraVideoEditorActivity activity;
  EditorPlayerView player;
  ShadowVideoView decoder;
  GalveraRangeSlider slider;

  @Before
  public void start() throws Exception {
    server = ExampleHost.startServer();
    // Runs before any test creates a session.
    FileUtils.init(RuntimeEnvironment.getApplication());
  }

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void theSelectionKeepsItsMinimumAndHoldsTrackerAndPlayback() throws Exception {
    open(session(ClipType.SCREEN));
    // The end handle goes left by half the width, then the start handle is pushed a full width
    // right, past the end handle.
    drag(slider, slider.endPointView, -slider.getWidth() / 2);
    drag(slider, slider.startPointView, slider.getWidth());
    float min = slider.getMinValue(), max = slider.getMaxValue();
    // The end handle stops the start handle, leaving a selection that covers between 5 and 6
    // percent of the clip and starts past 30 percent.
    assertTrue(min + " " + max, min > 0.3f && max - min >= 0.05f && max - min < 0.06f);
    assertEquals(min, slider.getValue(), 0f); // the tracker is pulled into the selection, the video seeks to it
    // The position is the tracker's fraction of DURATION truncated to ms: min 0.4 gives 1186.
    assertEquals((int) (min * DURATION), player.getCurrentPosition());

    // playing past the end of the selection stops at its start
    player.play();
    // Seeking 50 ms past the selection's end while playing puts playback outside the selection.
    player.videoView.seekTo((int) (max * DURATION) + 50);
    // The player must end up paused at the selection's start, the same truncated position as
    // before.
    until(() -> player.getState() == GalveraGenericVideoPlayerView.PlayerState.PAUSED
        && player.getCurrentPosition() == (int) (min * DURATION));
  }

  @Test
  public void aTrimCutsScreenFacecamAndCommentaryAndTheUploadTakesTheTrimmedClips() throws Exception {
    Session session = session(ClipType.SCREEN, ClipType.CAMERA, ClipType.MICROPHONE);
    open(session);
    View facecam = activity.findViewById(R.id.galveraFaceCamVideoEditor);
    // The facecam view plays the session's camera clip.
    assertEquals(session.getFiles(ClipType.CAMERA).get(0), shadowOf((VideoView) facecam.findViewById(R.id.galveraFaceCamVideoPlayer)).getVideoPath());
    // With a microphone clip in the session, the commentary layout is shown.
    assertTrue(activity.findViewById(R.id.galveraMicrophoneEditorLayout).isShown());
    long[] range = trim(session);
    for (ClipType type : new ClipType[] {ClipType.SCREEN, ClipType.CAMERA, ClipType.MICROPHONE}) {
      // Each type's trimmed clip type is its name plus _TRIMMED, for example CAMERA_TRIMMED.
      List<String> trimmed = session.getFiles(ClipType.valueOf(type + "_TRIMMED"));
      assertEquals(1, trimmed.size());
      // The trimmed clip must hold exactly the original's samples, from the last one at or before
      // the range start up to its end, with times counted from that sample.
      assertEquals(DeviceMp4.read(session.getFiles(type).get(0), range[0], range[1]), DeviceMp4.read(trimmed.get(0), 0, Long.MAX_VALUE));
    }
    // The microphone's trimmed clip is made but not uploaded; only the screen and camera clips
    // are.
    assertEquals(Arrays.asList(ClipType.SCREEN_TRIMMED, ClipType.CAMERA_TRIMMED), uploaded(session));
  }

  @Test
  public void undoRemovesEveryTrimmedClipAndTheUploadTakesTheRecording() throws Exception {
    Session session = session(ClipType.SCREEN, ClipType.MICROPHONE);
    open(session);
    trim(session);
    // Copied before undo, which empties the session's lists.
    List<String> trimmed = new ArrayList<String>(session.getFiles(ClipType.SCREEN_TRIMMED));
    trimmed.addAll(session.getFiles(ClipType.MICROPHONE_TRIMMED));
    assertEquals(2, trimmed.size());
    View undo = activity.findViewById(R.id.editorUndoTrimButton);
    undo.performClick();
    // Undo deletes the trimmed files from disk, not only from the session.
    for (String path : trimmed) assertFalse(path, new File(path).exists());
    assertTrue(session.getFiles(ClipType.SCREEN_TRIMMED).isEmpty() && session.getFiles(ClipType.MICROPHONE_TRIMMED).isEmpty());
    assertEquals(session.getFiles(ClipType.SCREEN).get(0), decoder.getVideoPath());
    assertEquals(View.GONE, undo.getVisibility());
    // After undo, the upload takes the original screen clip and, here, the microphone clip too.
    assertEquals(Arrays.asList(ClipType.SCREEN, ClipType.MICROPHONE), uploaded(session));
  }

  /** A session holding a 3 s clip of each type, as the recorder leaves it. */
  private static Session session(ClipType... types) throws Exception {
    // Opens a new session and writes each clip to the file the session names for its type.
    SessionManager.openSession();
    Session session = SessionManager.getCurrentSession();
    for (ClipType type : types) {
      MediaMuxer muxer = new MediaMuxer(session.getFile(type), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240));
      muxer.start();
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      for (int i = 0; i < 90; i++) {
        // Writes 90 samples of 4 bytes, 33333 us apart, each flagged as a key frame; the last is
        // at 2966637 us, so DURATION is 2966.
        info.set(0, 4, i * 33333L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        // The payload, i times the type's ordinal, makes clips of different types differ in
        // content.
        muxer.writeSampleData(track, ByteBuffer.allocate(4).putInt(0, i * type.ordinal()), info);
      }
      muxer.stop();
      muxer.release();
    }
    // Closed as the recorder leaves it, before the editor opens it.
    session.close();
    return session;
  }

  /** The system starts the editor on the session; the decoder has the clip ready. */
  private void open(Session session) throws Exception {
    activity = Robolectric.buildActivity(GalveraVideoEditorActivity.class,
        new Intent().putExtra("sessionId", session.id)).setup().get();
    player = WebPage.find(activity.getWindow().getDecorView(), EditorPlayerView.class);
    decoder = prepare(activity);
    slider = activity.findViewById(R.id.editorRangeSlider);
  }

  /** Trims a quarter off each end; returns the range in us. */
  private long[] trim(Session session) {
    drag(slider, slider.startPointView, slider.getWidth() / 4);
    drag(slider, slider.endPointView, -slider.getWidth() / 4);
    // Fractions times DURATION, truncated to ms and then scaled to us: min 0.25 gives 741 ms, so
    // 741000.
    long[] range = {(long) (slider.getMinValue() * DURATION) * 1000, (long) (slider.getMaxValue() * DURATION) * 1000};
    activity.findViewById(R.id.editorTrimButton).performClick();
    // The trim is finished once the decoder plays the new trimmed screen clip.
    until(() -> session.getFiles(ClipType.SCREEN_TRIMMED).contains(decoder.getVideoPath()));
    return range;
  }

  private static List<ClipType> uploaded(Session session) {
    // Builds the upload items, and the types are returned in their order.
    session.uploadSession.startSession();
    List<ClipType> types = new ArrayList<ClipType>();
    for (UploadItem item : session.uploadSession.items) types.add(item.file);
    return types;
  }
}
