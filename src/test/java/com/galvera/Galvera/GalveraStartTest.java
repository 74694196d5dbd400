/*
 * Walks the normal start-up. The game's first logged event must be the init result, and within 20
 * seconds the ready event must carry 1. By then the stub server must have seen the settings POST
 * and a device report with an encoder-avc entry. All the support queries must answer true, while
 * recording and pause are not yet active.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host starts the SDK, the settings round trip enables recording, the queries answer from it. */
@RunWith(RobolectricTestRunner.class)
public class GalveraStartTest {
  @Test
  public void hostGetsReadyForRecordingAfterTheSettingsRoundTrip() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startGame();
      // remove(0) takes the oldest event off the list, so the init result must come before
      // anything else, the ready event included.
      assertEquals("initGalvera -> true", game.events.remove(0));
      assertEquals("onGalveraReadyForRecording(1)", ExampleHost.await(game.events, "onGalveraReadyForRecording", 20000));
      assertTrue(server.requests.contains("POST /android/settings"));
      assertTrue(server.lastDeviceReport.containsKey("encoder-avc"));
      assertTrue(Galvera.isSupported());
      assertTrue(Galvera.isRecordingSupported());
      assertTrue(Galvera.canBeShown());
      assertTrue(!Galvera.isRecording() && !Galvera.isPaused());
    } finally {
      server.stop();
    }
  }
}
