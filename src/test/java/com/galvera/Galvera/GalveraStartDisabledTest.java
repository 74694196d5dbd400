/*
 * Starts the example game against a stub server that refuses recording. It checks that the SDK
 * reports the device as unsupported and that a start request is ignored.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the server's answer disables recording the host gets onGalveraReadyForRecording(0). */
@RunWith(RobolectricTestRunner.class)
public class GalveraStartDisabledTest {
  @Test
  public void serverDisablingRecordingLeavesTheDeviceUnsupported() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    // This is set before startGame, so the settings answer the game receives is already the
    // refusing one.
    server.recordingAllowed = false;
    try {
      ExampleGameActivity game = ExampleHost.startGame();
      assertEquals("onGalveraReadyForRecording(0)", ExampleHost.await(game.events, "onGalveraReadyForRecording", 20000));
      assertFalse(Galvera.isSupported());
      assertFalse(Galvera.isRecordingSupported());
      // After 500 ms of play following the start request, no onGalveraRecordingStarted event may
      // have arrived.
      Galvera.startRecording();
      ExampleHost.play(500);
      assertFalse(game.events.contains("onGalveraRecordingStarted"));
    } finally {
      server.stop();
    }
  }
}
