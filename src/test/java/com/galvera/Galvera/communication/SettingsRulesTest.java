/*
 * Robolectric tests of GalveraSettings' static state. They cover when recording is enabled given
 * failsafe launches and the success marker, and how a build or OS release change in cached
 * settings resets that state. They also cover how the disable file makes CommunicationInitTask
 * skip the codec query and the update listener, and how a failed settings request is retried. Each
 * test starts from reset(), which rewrites every static field and registers one listener that
 * turns callbacks into event strings. Work posted to the paused main looper runs only inside
 * await.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.device.DeviceSettings;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server device settings: failsafe mode, stale cache, the disable file and the request retry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
  /**
   * Callbacks are appended in arrival order; the list is synchronized because request callbacks
   * may come from another thread while the test thread polls it.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  private StubServer server;
  /**
   * Written by onNativeValuesChanged and read by the test thread after await, hence volatile.
   */
  private volatile List<String> changedKeys;

  @Before
  public void reset() {
    // GalveraSettings keeps its state in static fields that survive between tests in the same JVM,
    // so every field is rewritten first. The clears must come before addListener, or listeners
    // from earlier tests would also fire.
    FileUtils.init(RuntimeEnvironment.getApplication());
    GalveraSettings.settings = new JSONObject();
    GalveraSettings.failsafe = new JSONObject();
    GalveraSettings.failsafeLaunches = 0;
    GalveraSettings.counter = 0;
    GalveraSettings.settingsLoaded = false;
    GalveraSettings.listeners.clear();
    GalveraSettings.deferredListeners.clear();
    GalveraNativeBridge.getMap().clear();
    DeviceSettings.state = null;
    // The only listener: ready, changed and cleared each become one entry in events, and the
    // changed keys are kept for the retry test.
    GalveraSettings.addListener(new GalveraSettings.SettingsListener() {
      public void onSettingsReady() { events.add("ready"); }
      public void onNativeValuesChanged(String[] keys) {
        changedKeys = Arrays.asList(keys);
        events.add("changed");
      }
      public void onSettingsCleared() { events.add("cleared"); }
    });
  }

  @After
  public void stopServer() {
    if (server != null) server.stop();
  }

  @Test
  public void failsafeModeAndCounter() throws Exception {
    // Build 1600 with the running OS release counts as matching settings, so recording is enabled;
    // the next test shows that build 1500 disables it.
    GalveraSettings.settings = new JSONObject().put("recording-enabled", true).put("build", 1600)
        .put("ro.build.version.release", Build.VERSION.RELEASE);
    assertTrue(GalveraSettings.isRecordingEnabled());
    // Two failsafe launches switch recording off until writeSuccessFile leaves the success marker.
    GalveraSettings.failsafeLaunches = 2;
    assertFalse("failsafe mode without success marker", GalveraSettings.isRecordingEnabled());
    GalveraSettings.writeSuccessFile();
    assertTrue(GalveraSettings.isRecordingEnabled());

    // The failsafe file maps a build to its launch count, and saveFailsafeLaunches(1) adds to the
    // loaded 2. Clearing the in-memory object before reloading proves the 3 was read back from
    // disk.
    FileUtils.writeFile(GalveraSettings.failsafePath(), "{\"1600\":2}");
    GalveraSettings.loadFailsafe();
    GalveraSettings.saveFailsafeLaunches(1);
    GalveraSettings.failsafe = new JSONObject();
    GalveraSettings.loadFailsafe();
    assertEquals("stored 2 + 1, persisted", 3, GalveraSettings.getFailsafeLaunches());
    GalveraSettings.saveFailsafeLaunches(0);
    assertEquals(0, GalveraSettings.getFailsafeLaunches());

    GalveraSettings.saveFailsafeLaunches(3);
    // An instance made with the byte constructor serves as the key listener: a failsafe key turned
    // off keeps the count of 3, and turned on resets it to 0.
    GalveraSettings keyListener = new GalveraSettings((byte) 0);
    keyListener.onKeyChanged("failsafe", false);
    assertEquals(3, GalveraSettings.getFailsafeLaunches());
    keyListener.onKeyChanged("failsafe", true);
    assertEquals(0, GalveraSettings.getFailsafeLaunches());
  }

  @Test
  public void buildOrOsChangeIgnoresCachedSettings() throws Exception {
    // The success marker that writeSuccessFile leaves in the cache directory.
    File success = new File(FileUtils.getCachePath(), "success.json");
    GalveraSettings.writeSuccessFile();
    // A differing build turns recording off and removes the marker, even though writeSuccessFile
    // just wrote it.
    GalveraSettings.settings = new JSONObject().put("recording-enabled", true).put("build", 1500);
    assertFalse(GalveraSettings.isRecordingEnabled());
    assertFalse("build change deletes the success marker", success.exists());

    GalveraSettings.writeSuccessFile();
    GalveraSettings.saveFailsafeLaunches(2);
    GalveraSettings.failsafeLaunches = 2;
    // Only the release differs here, as the running one plus a suffix. Besides disabling
    // recording, the change zeroes both the persisted and the in-memory failsafe counter.
    GalveraSettings.settings = new JSONObject().put("recording-enabled", true)
        .put("ro.build.version.release", Build.VERSION.RELEASE + ".old");
    assertFalse(GalveraSettings.isRecordingEnabled());
    assertEquals(0, GalveraSettings.getFailsafeLaunches());
    assertEquals(0, GalveraSettings.failsafeLaunches);
    assertFalse(success.exists());
  }

  @Test
  public void disableFileSkipsCodecQueryAndUpdates() throws Exception {
    ExampleHost.registerEncoders();
    server = new StubServer();
    server.start();
    server.pointSdkHere();
    server.recordingAllowed = false;
    // The listener class is reached by reflection, with its first declared constructor made
    // accessible. The (Object) cast passes one null argument instead of a null argument array.
    Class<?> type = Class.forName("com.galvera.Galvera.SettingsUpdateListener");
    java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructors()[0];
    ctor.setAccessible(true);
    GalveraSettings.addListener((GalveraSettings.SettingsListener) ctor.newInstance((Object) null));
    // An empty settings.json.disable file under the root path is enough for isDisabled.
    File disable = new File(FileUtils.getRootPath(), "settings.json.disable");
    FileUtils.writeFile(disable.getPath(), "");
    assertTrue(GalveraSettings.isDisabled());

    // as GalveraCore.initGalvera: the native library is loaded before the state becomes QUERYING
    java.lang.reflect.Method load = Class.forName("com.galvera.Galvera.GalveraCore").getDeclaredMethod("loadLibrary");
    load.setAccessible(true);
    assertTrue((Boolean) load.invoke(null));
    // With the library loaded and the state QUERYING, the init task sends the device report; await
    // waits until the settings answer arrives as a changed event.
    DeviceSettings.state = DeviceSettings.DeviceState.QUERYING;
    new CommunicationInitTask().run();
    await(() -> events.contains("changed"), 10000);
    // With the disable file present the report has no encoder keys, and the listener leaves the
    // state untouched.
    assertFalse("no encoders in " + server.lastDeviceReport, server.lastDeviceReport.containsKey("encoder-avc")
        || server.lastDeviceReport.containsKey("encoder-aac"));
    assertEquals("update ignored", DeviceSettings.DeviceState.QUERYING, DeviceSettings.state);

    // the same run without the file queries the codecs and lets the listener act
    assertTrue(disable.delete());
    assertFalse(GalveraSettings.isDisabled());
    events.clear();
    new CommunicationInitTask().run();
    await(() -> events.contains("changed"), 10000);
    assertTrue(server.lastDeviceReport.containsKey("encoder-avc"));
    // The stub server answers with recordingAllowed false, so without the file the listener moves
    // the state to UNSUPPORTED.
    assertEquals(DeviceSettings.DeviceState.UNSUPPORTED, DeviceSettings.state);
  }

  @Test
  public void failedRequestIsRetriedAfterFiveSeconds() throws Exception {
    // The settings URL points at a port where nothing listens, so the first request fails and
    // raises counter to 1.
    int port = freePort();
    GalveraSettings.settings = new JSONObject().put("build", 1600);
    GalveraSettings.postToMainThread();
    await(() -> GalveraSettings.counter == 1, 10000);
    long failedAt = System.currentTimeMillis();
    // The server starts on that same port only after the failure, so the retry is the only request
    // it sees.
    server = new StubServer(port);
    server.start();
    await(() -> !events.isEmpty(), 15000);
    long waited = System.currentTimeMillis() - failedAt;
    // 4900 ms leaves 100 ms slack for the five-second retry, measured from when the failure was
    // observed.
    assertTrue("retried after " + waited + " ms", waited >= 4900);
    assertEquals(Arrays.asList("POST /android/settings"), server.requests);
    // Only changed arrives, never ready. Build was already 1600, so it is left out of the changed
    // keys, and the answer is saved to settingsPath exactly as held in memory.
    assertEquals(Arrays.asList("changed"), events);
    assertTrue("unchanged build left out: " + changedKeys, changedKeys.containsAll(Arrays.asList("recording-enabled",
        "debug", "ro.build.version.release")) && !changedKeys.contains("build"));
    JSONObject saved = new JSONObject(FileUtils.readFile(GalveraSettings.settingsPath(), false));
    assertEquals(GalveraSettings.settings.toString(), saved.toString());
    assertTrue(saved.has("recording-enabled"));
  }

  @Test
  public void givesUpAfterMoreThanFourFailures() throws Exception {
    // Only the URL side effect is needed; no server is ever started, so every request fails.
    freePort();
    GalveraSettings.counter = 4;
    GalveraSettings.postToMainThread();
    await(() -> GalveraSettings.counter == 5, 10000); // the 5th failure still retries
    // Nothing is emitted while that retry is pending; afterwards the only event is cleared and the
    // counter stays at 5.
    assertTrue(events.isEmpty());
    await(() -> !events.isEmpty(), 15000);
    assertEquals(Arrays.asList("cleared"), events);
    assertEquals(5, GalveraSettings.counter);
  }

  /** A loopback port where nothing listens; the settings URL points there. */
  private static int freePort() throws Exception {
    int port;
    // Binding port 0 lets the OS pick a free port, and closing the socket leaves nothing listening
    // there. The kGalveraAPIURLKey system property then sends settings requests to it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    System.setProperty("kGalveraAPIURLKey", "http://127.0.0.1:" + port + "/");
    return port;
  }

  /**
   * Polls condition until it holds, failing with "timed out" once the deadline passes. Each round
   * idles the main looper so main-thread posts run, then sleeps 10 ms so background threads
   * progress.
   */
  private static void await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
