/*
 * Robolectric tests of Session and SessionManager. They cover the listener callbacks across a
 * recording, the encoder thread that runs until the session stops it, and the first-frame
 * timestamp offset. They also cover dropping an empty output file, restoring saved sessions from
 * disk and merging clip segments in getFilePath. The recording test installs LoggingMuxer so the
 * muxer's sample, stop and release calls can be checked in order. Listeners go on the static
 * SessionManager and are removed at the end; otherwise later tests would still feed them events.
 */
package com.galvera.Galvera.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Looper;
import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.encoding.EncoderMuxer;
import com.galvera.Galvera.encoding.MediaEncoder;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

/** Session states, the encoding loop's end, the first-frame offset, broken files, persistence, getFilePath. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
  /** The muxer shadow, logging each sample's track and time, stop and release. */
  @Implements(MediaMuxer.class)
  public static class LoggingMuxer extends ShadowMediaMuxer {
    /**
     * Static and shared by every muxer in the test, so the asserts look at its last entries;
     * samples are logged as track@microseconds.
     */
    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void nativeWriteSampleData(long m, int track, ByteBuffer b, int off, int size, long us, int flags) {
      log.add(track + "@" + us);
      ShadowMediaMuxer.nativeWriteSampleData(m, track, b, off, size, us, flags);
    }

    @Implementation
    protected static void nativeStop(long m) {
      log.add("stop");
      ShadowMediaMuxer.nativeStop(m);
    }

    @Implementation
    protected static void nativeRelease(long m) {
      log.add("release");
    }
  }

  final List<String> events = Collections.synchronizedList(new ArrayList<String>());

  /**
   * Each callback is logged with the session's state at that moment. The stopped entry also
   * carries the number of screen files, so "stopped STOPPED 1" means one clip existed when it
   * fired.
   */
  final SessionEventListener listener = new SessionEventListener() {
    public void onOpen(Session s) { events.add("open " + s.state); }
    public void onClose(Session s) { events.add("close " + s.state); }
    public void onUpdate(Session s) { events.add("update " + s.state); }
    public void onRecordingStarted(Session s) { events.add("started " + s.state); }
    public void onRecordingStopped(Session s) { events.add("stopped " + s.state + " " + s.getFiles(ClipType.SCREEN).size()); }
    public void onClean(Session s) { events.add("clean " + s.id); }
  };

  @Before
  public void useThisApp() {
    // Session files live under the paths FileUtils derives from this application.
    FileUtils.init(RuntimeEnvironment.getApplication());
  }

  @Test
  @Config(shadows = LoggingMuxer.class)
  public void recordingGoesOpenRecordingStoppedAndOnlyPhaseStoppingEndsTheLoop() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      // The listener is added before recording starts, so the open event is captured.
      SessionManager.addListener(listener);
      Galvera.startRecording();
      Session session = SessionManager.getCurrentSession();
      ExampleHost.await(game.events, "onGalveraRecordingStarted", 10000);
      ExampleHost.play(1500);
      // fed for 1.5 s, the loop still runs: only Session.stopRecording (PHASE_STOPPING) ends it
      EncoderMuxer encoder = session.encoder;
      // The encoding thread is kept to check that it is alive during recording and ends after the
      // stop.
      Thread loop = encoder.thread;
      assertTrue(loop.isAlive());
      // After 1.5 s of frames: open, started and one update, with no muxer stop yet.
      assertEquals(Arrays.asList("open OPEN", "started RECORDING", "update RECORDING"), events);
      assertFalse(LoggingMuxer.log.contains("stop"));

      // the first frame queued has time 0: the renderer's clock at that frame is the offset taken off
      MediaEncoder video = encoder.tracks.get(0);
      assertTrue(video.timestampOffset > 0);
      assertEquals(0, video.firstTimestamp);

      // Stopping the session ends the loop: the thread finishes within 5 s, loop is cleared, and
      // the muxer's last two calls are stop then release.
      session.stopRecording();
      ExampleHost.await(game.events, "onGalveraRecordingStopped", 10000);
      loop.join(5000);
      assertFalse(loop.isAlive());
      assertNull(encoder.loop);
      List<String> log = LoggingMuxer.log;
      assertEquals(Arrays.asList("stop", "release"), log.subList(log.size() - 2, log.size()));
      ExampleHost.waitFor("update STOPPED", () -> events.contains("update STOPPED"), 5000); // posted after the stop
      // stopped fires with the state already STOPPED and one screen file, followed by the posted
      // update.
      assertEquals(Arrays.asList("open OPEN", "started RECORDING", "update RECORDING", "stopped STOPPED 1", "update STOPPED"), events);
      assertTrue(new File(session.getFiles(ClipType.SCREEN).get(0)).length() > 0);

      Galvera.stopRecording(); // the renderer stops and closes the session
      assertNull(SessionManager.getCurrentSession());
      assertEquals("close STOPPED", events.get(events.size() - 1));
    } finally {
      SessionManager.removeListener(listener);
      server.stop();
    }
  }

  @Test
  public void unwrittenOutputFileIsDroppedOnEncoded() throws Exception {
    SessionManager.openSession();
    Session session = SessionManager.getCurrentSession();
    SessionManager.addListener(listener);
    // Two calls with the same type and index yield two distinct paths; the second file is left
    // empty.
    String written = session.getOutputPath(ClipType.SCREEN, 0);
    write(written, 10);
    String unwritten = session.getOutputPath(ClipType.SCREEN, 0);
    write(unwritten, 0);
    // A muxer registered for the session's index and set to the screen type is passed to onEncoded
    // as the finished encoder.
    EncoderMuxer.createSession(session.index);
    EncoderMuxer muxer = EncoderMuxer.getSession(session.index);
    muxer.clipType = ClipType.SCREEN;
    // onEncoded keeps only the file with data, deletes the zero-length one and reports stopped,
    // then update.
    session.onEncoded(muxer);
    assertEquals(Arrays.asList(written), session.getFiles(ClipType.SCREEN));
    assertFalse(new File(unwritten).exists());
    assertEquals(Arrays.asList("stopped STOPPED 1", "update STOPPED"), events);
    SessionManager.removeListener(listener);
  }

  @Test
  public void savedSessionWithAClipIsRestoredOneWithoutIsCleaned() throws Exception {
    SessionManager.openSession();
    Session kept = SessionManager.getCurrentSession();
    // Only the first session gets a screen file before it is saved.
    write(kept.getFile(ClipType.SCREEN), 10);
    kept.save();
    SessionManager.openSession();
    Session empty = SessionManager.getCurrentSession();
    // a later run: nothing loaded yet
    set("loaded", false);
    set("current", null);
    ((List<?>) get("sessions")).clear();
    SessionManager.addListener(listener);
    // find reloads sessions from disk. The saved session with a clip comes back with the same
    // files, while the one without is cleaned: its directory is deleted and onClean is raised.
    Session restored = SessionManager.find(kept.id);
    assertNotNull(restored);
    assertEquals(kept.getFiles(ClipType.SCREEN), restored.getFiles(ClipType.SCREEN));
    assertNull(SessionManager.find(empty.id));
    assertFalse(new File(empty.getDirectory()).exists());
    assertEquals(Arrays.asList("clean " + empty.id), events);
    SessionManager.removeListener(listener);
  }

  @Test
  public void getFilePathJoinsSegmentsAndReportsAMissingFile() throws Exception {
    SessionManager.openSession();
    Session session = SessionManager.getCurrentSession();
    // Two screen segments of 100 and 101 bytes, each given one AVC track in the extractor shadow
    // with a sample of the same size.
    List<String> segments = Arrays.asList(session.getFile(ClipType.SCREEN), session.getFile(ClipType.SCREEN));
    for (int i = 0; i < 2; i++) {
      write(segments.get(i), 100 + i);
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(segments.get(i)),
          MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[100 + i]);
    }
    final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    SessionMergeListener merge = new SessionMergeListener() {
      public void onFileReady(ClipType type, String path) { results.add(type + " " + path); }
      public void onFileError(ClipType type, Exception e) { results.add(type + " error"); }
    };
    // The screen request merges the segments; camera has no file and must end in onFileError.
    session.getFilePath(ClipType.SCREEN, merge);
    session.getFilePath(ClipType.CAMERA, merge);
    // Results arrive through main-looper posts, so the clock advances 16 ms at a time until both
    // arrive or 10 s pass.
    for (long end = System.currentTimeMillis() + 10000; results.size() < 2 && System.currentTimeMillis() < end;) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      Thread.sleep(5);
    }
    assertTrue(results.toString(), results.contains("CAMERA error"));
    List<String> files = session.getFiles(ClipType.SCREEN);
    // The merge leaves one new file of 100 + 101 = 201 bytes in place of the segments, which are
    // deleted.
    assertEquals(1, files.size());
    assertTrue(results.toString(), results.contains("SCREEN " + files.get(0)));
    assertFalse(segments.contains(files.get(0)));
    assertEquals(201, new File(files.get(0)).length());
    assertFalse(new File(segments.get(0)).exists() || new File(segments.get(1)).exists());
  }

  private static void write(String path, int bytes) throws Exception {
    FileOutputStream out = new FileOutputStream(path);
    out.write(new byte[bytes]);
    out.close();
  }

  /**
   * The fields are static, so null is passed as the target object.
   */
  private static Object get(String name) throws Exception {
    Field f = SessionManager.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  private static void set(String name, Object value) throws Exception {
    Field f = SessionManager.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
