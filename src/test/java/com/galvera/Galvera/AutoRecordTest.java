/*
 * Checks that a recording started by autoRecordForSeconds ends without any stop call. After
 * encoders are registered, the stub server started and a game made ready, the test waits up to ten
 * seconds for the started event and ten more for the stopped event, then expects isRecording to be
 * false. The server is stopped in finally even when an assertion fails.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertFalse;

import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** autoRecordForSeconds starts a recording that stops by itself. */
@RunWith(RobolectricTestRunner.class)
public class AutoRecordTest {
  @Test
  public void autoRecordingStopsByItself() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      Galvera.autoRecordForSeconds(1, 0);
      ExampleHost.await(game.events, "onGalveraRecordingStarted", 10000);
      ExampleHost.await(game.events, "onGalveraRecordingStopped", 10000);
      assertFalse(Galvera.isRecording());
    } finally {
      server.stop();
    }
  }
}
