/*
 * With the server answering 500, records in the example game and waits until the recording's start
 * event is in the failed-events file while the server holds none. It then lets the server accept
 * and opens the sharing modal. Both the kept recordSessionStarted and the new openGalvera must
 * then arrive under the default path, which relies on the modal's opening flushing the kept
 * events.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events the server refuses are kept in the failed-events file and sent with a later flush. */
@RunWith(RobolectricTestRunner.class)
public class FailedAnalyticsTest {
  @Test
  public void eventsOfARecordingTheServerRefusedArriveWhenTheSharingModalOpens() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      server.analytics.status = 500;
      ExampleGameActivity game = ExampleHost.startReadyGame();
      ExampleHost.record(game, 500);
      String failed = FileUtils.getDataDirectory() + "/failed_analytics_events.json";
      // String.valueOf turns a null read into "null", so polling goes on instead of throwing
      // before the file is written.
      ExampleHost.waitFor("kept events", () -> String.valueOf(FileUtils.readFile(failed, true)).contains("recordSessionStarted"), 10000);
      assertTrue(server.analytics.events.isEmpty());
      server.analytics.status = 200;
      // Returns true when the modal is shown, which also triggers the flush.
      assertTrue(Galvera.showGalveraSharingModal());
      AnalyticsTest.awaitEvent(server, "/app/analytics/events", "recordSessionStarted");
      AnalyticsTest.awaitEvent(server, "/app/analytics/events", "openGalvera");
    } finally {
      server.stop();
    }
  }
}
