/*
 * Starts a recording in the example game, then has the server stop allowing recording and pushes
 * fresh settings with GalveraSettings.postToMainThread. The game must hear the recording stop and
 * then hear onGalveraReadyForRecording with 0. Galvera must afterwards report recording as
 * unsupported.
 */
package com.galvera.Galvera.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvera.Galvera.Galvera;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New server settings that switch recording off stop a running recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordingSwitchedOffTest {
  @Test
  public void settingsUpdateStopsTheRecording() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      Galvera.startRecording();
      ExampleHost.await(game.events, "onGalveraRecordingStarted", 10000);
      // Plays half a second so the recording is under way before the settings change.
      ExampleHost.play(500);
      server.recordingAllowed = false;
      GalveraSettings.postToMainThread();
      ExampleHost.await(game.events, "onGalveraRecordingStopped", 10000);
      // await returns the matching event's text with its argument, so "(0)" is compared too.
      assertEquals("onGalveraReadyForRecording(0)", ExampleHost.await(game.events, "onGalveraReadyForRecording", 10000));
      assertFalse(Galvera.isRecordingSupported());
    } finally {
      server.stop();
    }
  }
}
