/*
 * Drives the example game against the local server to check the A/B test flow end to end. Two
 * tests are served, the game loads them, a recording is made and the sharing modal opened. The
 * page's ab_status, ab_test and ab_convert commands must then answer with the selection the server
 * holds for this device. With the server stopped, new timer threads show that failed posts are
 * retried later. The server is started before the game so the tests can be fetched, and is stopped
 * in finally even when an assertion fails.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.view.WebPage;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's A/B tests load at start; the page gets a lasting variant and converts once; offline, posts are retried. */
@RunWith(RobolectricTestRunner.class)
public class ABTestsTest {
  @Test
  public void testsLoadThePageGetsALastingVariantAndAConversionIsRecordedOnce() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      server.analytics.tests.put("share_label", Arrays.asList("share", "post", "send"));
      server.analytics.tests.put("native_inputs", Collections.singletonList("on"));
      ExampleGameActivity game = ExampleHost.startReadyGame();
      // The server keys selections and conversions as the device's Android id hash, a slash, then
      // the test name.
      String key = DeviceId.getAndroidIdHash() + "/share_label";
      // The page commands report only tests that have loaded, so both must be in before the page
      // is opened.
      ExampleHost.waitFor("A/B tests", () -> ABTests.getAlternatives().size() == 2, 10000);
      ExampleHost.record(game, 300);
      WebPage page = WebPage.openSharingModal(game);
      assertTrue(WebPage.scripts.contains("javascript:" + GalveraWebViewInputExtensions.textInputJsSnippet(game.getString(R.string.galvera_done_text))));
      // WebPage.awaitEvent looks only at scripts after this index, so an answer from an earlier
      // round cannot satisfy it.
      int from = WebPage.scripts.size();
      page.trigger("ab_status", "{}");
      assertEquals(server.analytics.selections.get(key),
          new JSONObject(WebPage.awaitEvent("ab_status", from, 5000)).getJSONObject("tests").getString("share_label"));
      // Two rounds. The selection must be the same each time, and the second convert must not add
      // a second conversion.
      for (int i = 0; i < 2; i++) {
        from = WebPage.scripts.size();
        page.trigger("ab_test", "{\"test\":\"share_label\"}");
        assertEquals(server.analytics.selections.get(key),
            new JSONObject(WebPage.awaitEvent("ab_test_share_label", from, 5000)).getString("selection"));
        page.trigger("ab_convert", "{\"test\":\"share_label\"}");
      }
      ExampleHost.waitFor("a conversion", () -> server.analytics.conversions.contains(key), 10000);
      // Playing on half a second gives any duplicate conversion post time to arrive before the
      // list is compared.
      ExampleHost.play(500);
      assertEquals(Collections.singletonList(key), server.analytics.conversions);

      // offline, each failed post waits for its retry on a timer whose thread ends when the retry is made
      server.stop();
      // Timer threads already alive are excluded, so only those started by the offline posts are
      // counted.
      Set<Thread> before = timers(Collections.<Thread>emptySet());
      page.trigger("ab_test", "{\"test\":\"native_inputs\"}");
      page.trigger("ab_convert", "{\"test\":\"native_inputs\"}");
      // One new timer is expected for each failed post: the selection and the conversion.
      ExampleHost.waitFor("two retry timers", () -> timers(before).size() >= 2, 5000);
      Set<Thread> retries = timers(before);
      ExampleHost.waitFor("the retries' timer threads to end", () -> retries.stream().noneMatch(Thread::isAlive), 10000);
    } finally {
      server.stop();
    }
  }

  /** The live timer threads, but those in except. */
  private static Set<Thread> timers(Set<Thread> except) {
    Set<Thread> timers = new HashSet<Thread>();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Threads are matched by the "Timer-" prefix that java.util.Timer gives its threads when no
      // name is passed.
      if (thread.getName().startsWith("Timer-") && thread.isAlive() && !except.contains(thread)) timers.add(thread);
    }
    return timers;
  }
}
