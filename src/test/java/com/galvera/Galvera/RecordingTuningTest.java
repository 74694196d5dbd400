/*
 * Checks that a frame rate and a maximum length set right after startGame, before the ready event,
 * still apply once recording starts. The native bridge must report a frame-rate of 20. A
 * one-second limit must end the recording within 1500 ms of play.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;

import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values set before the native side is up reach the native recorder. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTuningTest {
  @Test
  public void settersSetBeforeStartReachTheNativeRecorder() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startGame();
      // Both setters run before the ready event is awaited, so the values are set while start-up
      // is still under way.
      Galvera.setTargetFPS(20);
      Galvera.setMaxRecordingSecondsLength(1);
      assertEquals("onGalveraReadyForRecording(1)", ExampleHost.await(game.events, "onGalveraReadyForRecording", 20000));
      Galvera.startRecording();
      ExampleHost.await(game.events, "onGalveraRecordingStarted", 10000);
      // The 0 is getInt's fallback, so a missing frame-rate key fails this check instead of
      // passing.
      assertEquals(20, GalveraNativeBridge.getInt("frame-rate", 0));
      // the one-second limit stops the recording without a stopRecording call
      ExampleHost.play(1500);
      ExampleHost.await(game.events, "onGalveraRecordingStopped", 10000);
    } finally {
      server.stop();
    }
  }
}
