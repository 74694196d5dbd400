/*
 * Checks ABTests and AnalyticsSession directly against the local server, with no game running. The
 * @Before gives each test a fresh server and initializes FileUtils, which must happen first
 * because the failed-events file lives in its data directory. The first test loads two tests, one
 * already converted for the user, and checks which requests are made. The second makes posts fail
 * with status 500 and follows the failed-events file through a pause, a later flush and a session
 * end. await and idle advance both the main looper and real time, so work waiting on either can
 * finish.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.utils.AnalyticsEvent;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Variant choice, conversions once, and failed events kept until sent or the session ends. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
  private StubServer server;

  @Before
  public void start() throws Exception {
    FileUtils.init(RuntimeEnvironment.getApplication());
    server = ExampleHost.startServer();
  }

  @After
  public void stop() {
    server.stop();
  }

  @Test
  public void onlyLoadedUnconvertedTestsReportSelectionsAndConversions() throws Exception {
    server.analytics.tests.put("shown", Collections.singletonList("a"));
    server.analytics.tests.put("done", Collections.singletonList("b"));
    server.analytics.conversions.add("user-1/done");
    // The user id prefixes the server's keys, so "user-1/done" marks the "done" test as already
    // converted.
    ABTests.initialize("user-1");
    await(() -> ABTests.getAlternatives().size() == 2);
    // A test that was never loaded answers "control". Neither it nor the converted "done" test may
    // post a selection or a conversion, as the request list below shows.
    assertEquals("control", ABTests.selectVariant("unknown"));
    assertEquals("b", ABTests.selectVariant("done"));
    ABTests.recordConversion("done");
    ABTests.recordConversion("unknown");
    // "shown" is the only loaded, unconverted test, so it alone posts its selection.
    assertEquals("a", ABTests.selectVariant("shown"));
    await(() -> server.requests.contains("POST /app/abtest/tests/shown/selections"));
    // This extra wait lets any stray post land before the request list is compared.
    idle(300);
    assertEquals(Arrays.asList("GET /app/abtest/tests", "POST /app/abtest/tests/shown/selections"), Arrays.stream(
        server.requests.toArray(new String[0])).filter(r -> r.contains("/abtest/")).collect(Collectors.toList()));
    assertEquals(Collections.singletonList("user-1/done"), server.analytics.conversions);
  }

  @Test
  public void failedEventsGoLaterToTheirPathAndAreKeptOnlyOverAPause() throws Exception {
    String failed = FileUtils.getDataDirectory() + "/failed_analytics_events.json";
    server.analytics.status = 500;
    // The test relies on the built event being queued; flushing with a path sends it under that
    // path.
    new AnalyticsEvent().put("eventType", "pageEvent");
    // With status 500 the post fails and the event is written to the failed-events file.
    AnalyticsSession.flushAnalytics("page/events");
    await(() -> FileUtils.exists(failed));
    // A pause followed by a resume must keep the failed-events file.
    AnalyticsSession.pauseSession();
    AnalyticsSession.resumeSession();
    assertTrue(FileUtils.exists(failed));
    server.analytics.status = 200;
    // A flush with no path still delivers the kept event to "/page/events", the path it first
    // failed on, and not to the default analytics path.
    AnalyticsSession.flushAnalytics();
    await(() -> server.analytics.events.containsKey("/page/events"));
    assertEquals("pageEvent", ((java.util.Map<?, ?>) server.analytics.events.get("/page/events").get(0)).get("eventType"));
    assertFalse(server.analytics.events.containsKey("/app/analytics/events"));

    server.analytics.status = 500;
    new AnalyticsEvent().put("eventType", "lost");
    AnalyticsSession.flushAnalytics();
    await(() -> FileUtils.exists(failed));
    // Ending the session drops the kept events, so the file is gone after the next resume.
    AnalyticsSession.endSession();
    AnalyticsSession.resumeSession();
    assertFalse(FileUtils.exists(failed));
  }

  private static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      // Fails with "timed out" once ten seconds pass without the condition becoming true.
      assertTrue("timed out", System.currentTimeMillis() < end);
      idle(20);
    }
  }

  private static void idle(long millis) {
    // Robolectric's main-looper clock is advanced first, then the thread sleeps the same real time
    // so work on other threads can progress too.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
