/*
 * Runs a full record, pause, resume and stop cycle in the example game and checks the file that
 * getFilePath reports. It then records again after removing the video codec and checks that a
 * second, separate, non-empty file appears.
 */
package com.galvera.Galvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvera.Galvera.encoding.CodecInfo;
import com.galvera.example.ExampleGameActivity;
import com.galvera.example.ExampleHost;
import com.galvera.stubs.server.StubServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host records, pauses, resumes and stops, then gets the recorded file. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
  @Test
  public void recordingGivesAFileWithTheEncodedSamples() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      ExampleGameActivity game = ExampleHost.startReadyGame();
      Galvera.startRecording();
      ExampleHost.await(game.events, "onGalveraRecordingStarted", 10000);
      ExampleHost.play(1000);
      Galvera.pauseRecording();
      // While paused, the SDK still reports that it is recording; only resume clears isPaused.
      assertTrue(Galvera.isRecording() && Galvera.isPaused());
      ExampleHost.play(300);
      Galvera.resumeRecording();
      assertFalse(Galvera.isPaused());
      ExampleHost.play(1000);
      Galvera.stopRecording();
      ExampleHost.await(game.events, "onGalveraRecordingStopped", 10000);
      assertFalse(Galvera.isRecording());
      // Sharing must be offered once a recording has stopped.
      assertTrue(Galvera.canShowSharing());
      Galvera.getFilePath();
      String ready = ExampleHost.await(game.events, "onFileReady", 10000);
      // The event reads onFileReady(<path>). The prefix and the closing parenthesis are cut off,
      // so "onFileReady(/x.mp4)" gives "/x.mp4".
      File file = new File(ready.substring("onFileReady(".length(), ready.length() - 1));
      // roughly two seconds of 320x240 frames passed through the stand-in encoder
      assertTrue(file.length() > 10 * ExampleHost.FRAME_BYTES);

      // without a usable video encoder only the audio track is set up, and it is still recorded
      CodecInfo.videoCodec = null;
      ExampleHost.record(game, 1000);
      Galvera.getFilePath();
      // The same extraction, done with a regular expression that keeps only the text inside the
      // parentheses.
      File audio = new File(ExampleHost.await(game.events, "onFileReady", 10000).replaceAll("^onFileReady\\((.*)\\)$", "$1"));
      // The audio-only recording must go to a different file from the first one and must not be
      // empty.
      assertTrue(!audio.equals(file) && audio.length() > 0);
    } finally {
      server.stop();
    }
  }
}
