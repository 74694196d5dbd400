/*
 * Robolectric tests of UploadItem and UploadSession against a stub server: which clip files become
 * upload items, how an item starts the upload service and resumes, and how failures are retried.
 * Items are driven directly through their callbacks (onSuccess with a 308 answer,
 * onUploadResponse, onError) rather than by real transfers. The service start each call produces
 * is read back from the shadow application. The observer records only item-level callbacks, so
 * events shows progress, completion and final failure in order.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.stubs.server.StubServer;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The upload's items (main clip choice), an item's status changes and resume ranges, its retry delays. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {
  final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  final UploadObserver observer = new UploadObserver() {
    public void onUploadProgress(UploadSession s) {}
    public void onUploadFailed(UploadSession s, Exception e) {}
    public void onUploadCompleted(UploadSession s) {}
    public void onUploadSessionReceived(UploadSession s) {}
    public void onUploadStarted(UploadSession s) {}
    public void onItemUploadProgress(UploadItem item) { events.add("progress " + item.bytesUploaded); }
    public void onItemUploadFailed(UploadItem item, Exception e) { events.add("failed " + e.getMessage()); }
    public void onItemUploadCompleted(UploadItem item) { events.add("completed"); }
  };
  StubServer server;

  @Before
  public void start() throws Exception {
    FileUtils.init(RuntimeEnvironment.getApplication());
    // A bare activity is attached to GalveraActivityTracker and the SDK is pointed at a fresh stub
    // server before each test.
    GalveraActivityTracker.attach(Robolectric.buildActivity(Activity.class).setup().get(), null);
    server = new StubServer();
    server.start();
    server.pointSdkHere();
  }

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void itemsAreTheMainClipItsThumbnailAndOneExtraTrackOfTheSameCut() throws Exception {
    // From microphone, camera, thumbnail and screen clips, screen is the main clip, followed by
    // its thumbnail and one extra track, camera; microphone is left out.
    assertEquals("[screen.mp4, thumbnail.jpg, camera.mp4]",
        items(ClipType.MICROPHONE, ClipType.CAMERA, ClipType.THUMBNAIL, ClipType.SCREEN));
    // With trimmed clips present, the trimmed screen is the main clip and the extra track is the
    // trimmed microphone, not the untrimmed camera.
    assertEquals("[screen_trimmed.mp4, microphone_trimmed.m4a]",
        items(ClipType.SCREEN, ClipType.CAMERA, ClipType.SCREEN_TRIMMED, ClipType.MICROPHONE_TRIMMED));
    // Without a video clip the microphone is the only item, and the thumbnail is not uploaded.
    assertEquals("[microphone.m4a]", items(ClipType.THUMBNAIL, ClipType.MICROPHONE));
  }

  @Test
  public void itemGoesToTheServiceWithItsStatusAndResumesFromTheRangeTheServerHolds() throws Exception {
    UploadItem item = item();
    item.upload();
    // The first service start carries INTIAL from byte 0 of 1000, while toJson already reports
    // RESUMED for an uploading item.
    assertEquals("INTIAL 0/1000", nextUpload(item));
    assertEquals(UploadSession.UploadStatus.UPLOADING, item.status);
    assertEquals("RESUMED", item.toJson().getString("status"));
    item.onUploadProgress(400);
    // A 308 answer whose Range ends at 499 resumes from byte 500; a Range of 0-0 resumes from 0.
    item.onSuccess(response(308, "bytes=0-499"));
    assertEquals("RESUMED 500/1000", nextUpload(item));
    item.onSuccess(response(308, "bytes=0-0"));
    assertEquals("RESUMED 0/1000", nextUpload(item));
    // A 200 answer completes the item, and its body becomes responseData.
    item.onUploadResponse(200, "{\"size\":1000}");
    assertEquals(UploadSession.UploadStatus.COMPLETED, item.status);
    assertEquals(1000, item.responseData.getInt("size"));
    assertEquals("[progress 400, completed]", events.toString());
  }

  @Test
  public void failuresRetryAfterDoublingDelaysAndTheSixthFailsTheItem() throws Exception {
    UploadItem item = item();
    // The first five of six failures in a row each log a retry whose delay doubles from 2 s, 2^k
    // seconds for the k-th failure. The sixth marks the item FAILED and is the only failure
    // reported to the observer.
    for (int i = 0; i < 6; i++) item.onError(new IOException("cut " + i));
    List<String> delays = new ArrayList<String>();
    for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Galvera")) {
      // Keeps only the number of seconds from each retry message.
      if (log.msg.contains("Retrying in ")) delays.add(log.msg.replaceAll(".*Retrying in (\\d+) seconds", "$1"));
    }
    assertEquals(Arrays.asList("2", "4", "8", "16", "32"), delays);
    assertEquals(UploadSession.UploadStatus.FAILED, item.status);
    assertEquals("[failed cut 5]", events.toString());
  }

  @Test
  public void errorAnswersCountAsFailures() throws Exception {
    UploadItem item = item();
    // A 502 answer counts as a failure too, with the status in the message.
    for (int i = 0; i < 6; i++) item.onUploadResponse(502, "");
    assertEquals(UploadSession.UploadStatus.FAILED, item.status);
    assertEquals("[failed Upload returned 502]", events.toString());
  }

  private static Session session(ClipType... types) throws Exception {
    // Each call opens a new session and gives every listed clip type a 1000-byte file, which is
    // the 1000 in the ranges checked above.
    SessionManager.openSession();
    Session session = SessionManager.getCurrentSession();
    for (ClipType type : types) Files.write(Paths.get(session.getFile(type)), new byte[1000]);
    return session;
  }

  private static String items(ClipType... types) throws Exception {
    UploadSession upload = session(types).uploadSession;
    upload.startSession();
    List<String> names = new ArrayList<String>();
    // Items are named by their file identifiers.
    for (UploadItem item : upload.items) names.add(item.file.identifier);
    return names.toString();
  }

  /** A screen clip's item once its size is known. */
  private UploadItem item() throws Exception {
    // The item's size is filled in only after the main looper runs, so the loop below idles until
    // totalBytes is nonzero.
    UploadItem item = new UploadItem(session(ClipType.SCREEN).uploadSession, ClipType.SCREEN);
    item.observer = observer;
    while (item.totalBytes == 0) idle();
    return item;
  }

  /** The service start the item asked for: the status it carries and the range from which it sends. */
  private static String nextUpload(UploadItem item) throws Exception {
    Intent intent;
    // Started services are taken off the shadow queue one at a time, skipping those for other
    // sessions, until this item's start appears; -1 marks a missing extra.
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null
        || !item.session.asset.id.equals(intent.getStringExtra("id"))) idle();
    return intent.getStringExtra("status") + " " + intent.getLongExtra("bytes_completed", -1) + "/" + intent.getLongExtra("bytes_total", -1);
  }

  private static void idle() throws InterruptedException {
    // Runs main-thread posts, then gives background threads 5 ms.
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(5);
  }

  private static HttpResponse response(int status, String range) {
    // A bare response carrying only a Range header, which is what onSuccess reads.
    HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
    response.addHeader("Range", range);
    return response;
  }
}
