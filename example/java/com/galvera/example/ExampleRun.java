package com.galvera.example;

import com.galvera.Galvera.Galvera;
import com.galvera.stubs.push.StubPushServer;
import com.galvera.stubs.server.StubServer;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example: the host game under Robolectric with the stand-in server and native library.
 * Run with: mvn -B -ntp test -Pexample  (add -Dexample.recordingOff=true to have the server disable recording)
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
  @Test
  public void run() throws Exception
  {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    // Recording is allowed unless the system property example.recordingOff is true.
    // Boolean.getBoolean reads a system property, not the text it is given.
    server.recordingAllowed = !Boolean.getBoolean("example.recordingOff");
    StubPushServer push = new StubPushServer();
    push.start();
    push.pointClientHere();
    try
    {
      ExampleGameActivity game = ExampleHost.startGame();
      // The ready event is taken whatever its argument, unlike in startReadyGame, so the support
      // flags are printed in both cases.
      String ready = ExampleHost.await(game.events, "onGalveraReadyForRecording", 20000);
      game.print("isSupported=" + Galvera.isSupported() + " isRecordingSupported=" + Galvera.isRecordingSupported()
          + " isSingleCoreDevice=" + Galvera.isSingleCoreDevice() + " canBeShown=" + Galvera.canBeShown());
      // A ready argument other than 1 ends the run here: finally stops the server and the push
      // part is skipped.
      if (!ready.endsWith("(1)"))
      {
        return;
      }
      Galvera.setTargetFPS(30);
      Galvera.setThumbnailTargetTextureId(7);
      Galvera.startRecording();
      ExampleHost.await(game.events, "onGalveraRecordingStarted", 10000);
      ExampleHost.play(1500);
      Galvera.pauseRecording();
      game.print("paused: isRecording=" + Galvera.isRecording() + " isPaused=" + Galvera.isPaused());
      ExampleHost.play(500);
      Galvera.resumeRecording();
      game.print("resumed: isPaused=" + Galvera.isPaused());
      ExampleHost.play(1500);
      Galvera.takeThumbnail();
      ExampleHost.await(game.events, "onGalveraThumbnailReadyAtTextureId", 10000);
      Galvera.stopRecording();
      ExampleHost.await(game.events, "onGalveraRecordingStopped", 10000);
      Galvera.getFilePath();
      String file = ExampleHost.await(game.events, "onFileReady", 10000);
      // Strips the event's wrapper: "onFileReady(/x/a.mp4)" loses its 12-character prefix and the
      // closing parenthesis, leaving /x/a.mp4.
      File video = new File(file.substring("onFileReady(".length(), file.length() - 1));
      game.print("file " + video + ": " + video.length() + " bytes");
      Galvera.playLastRecording();
      ExampleHost.await(game.events, "onGalveraShown", 10000);
      game.print("on screen: " + ExampleHost.topActivity().getClass().getSimpleName() + " on session " + ExampleHost.topActivity().getIntent().getStringExtra("sessionId"));
      // Back finishes the player screen. A later runActivities inside await pops it and resumes
      // the game, and onGalveraHidden is awaited after that.
      ExampleHost.topActivity().onBackPressed();
      ExampleHost.await(game.events, "onGalveraHidden", 10000);
      // The recording lasts 2 s and starts with no delay. play(2500) lets the stop timer fire
      // before the stop event is awaited.
      Galvera.autoRecordForSeconds(2, 0);
      ExampleHost.await(game.events, "onGalveraRecordingStarted", 10000);
      ExampleHost.play(2500);
      ExampleHost.await(game.events, "onGalveraRecordingStopped", 10000);
      HashMap<String, String> theme = new HashMap<String, String>();
      theme.put("brand-core", "#6A1B9A");
      Galvera.setTheme(theme);
      game.print("showGalveraSharingModal -> " + Galvera.showGalveraSharingModal());
      ExampleHost.await(game.events, "onGalveraShown", 10000);
      ExampleHost.play(1000);
      game.print("on screen: " + ExampleHost.topActivity().getClass().getSimpleName());
      game.print("hideGalvera -> " + Galvera.hideGalvera());
      ExampleHost.await(game.events, "onGalveraHidden", 10000);
    }
    finally
    {
      server.stop();
    }
    // The push part runs after the main server has stopped, so it depends only on the push server.
    runPush(push);
  }

  /** The push client the game started: the stand-in push server sends two messages and gets a heartbeat. */
  private static void runPush(StubPushServer push) throws Exception
  {
    try
    {
      push.send("jpush", null, "Your daily reward is ready", 10000);
      push.send("getui", "com.galvera.Galvera", "A friend beat your score", 10000);
      for (String message : ExampleHost.awaitPushMessages(2, 10000))
      {
        System.out.println("[example push] TalkingDataMessageReceiver got " + message);
      }
      ExampleHost.firePushAlarm();
      push.awaitHeartbeats(1, 10000);
      System.out.println("[example push] heartbeats at the push server: " + push.heartbeats + ", got " + push.received);
    }
    finally
    {
      push.stop();
    }
  }
}
