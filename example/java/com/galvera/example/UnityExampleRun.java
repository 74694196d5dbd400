/*
 * Drives the SDK the way a Unity script would: through GalveraUnity3DWrapper, on a plain Activity
 * host. Each step is checked by waiting for the named message in UnityPlayer.sentMessages rather
 * than for listener callbacks. The server is stopped in finally whatever the outcome.
 */
package com.galvera.example;

import android.app.Activity;

import com.galvera.Galvera.unity.GalveraUnity3DWrapper;
import com.galvera.stubs.server.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity's part, as a Unity script drives the SDK through the wrapper: the stand-in UnityPlayer prints
 * each message the game object receives. Run with: mvn -B -ntp test -Dtest.classes=UnityExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleRun
{
  @Test
  public void run() throws Exception
  {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try
    {
      Activity unity = ExampleHost.startHost(Activity.class);
      GalveraUnity3DWrapper galvera = new GalveraUnity3DWrapper();
      // Each later await looks for the method name in the second slot of a sent message.
      galvera.initGalvera(unity, "GameObject");
      await("GalveraReadyForRecording");
      System.out.println("[unity script] isSupported=" + galvera.isSupported() + " isRecordingSupported="
          + galvera.isRecordingSupported() + " isSingleCoreDevice=" + galvera.isSingleCoreDevice()
          + " canBeShown=" + galvera.canBeShown() + " getUserInterfaceIdiom=" + galvera.getUserInterfaceIdiom());
      galvera.setTargetFPS(30);
      galvera.setThumbnailTargetTextureId(9);
      galvera.startRecording();
      await("GalveraRecordingStarted");
      ExampleHost.play(1000);
      galvera.takeThumbnail();
      await("GalveraThumbnailTextureReady");
      galvera.stopRecording();
      await("GalveraRecordingStopped");
      galvera.getFilePath();
      await("GalveraFileReady");
      galvera.showSharingModal();
      ExampleHost.play(500);
      System.out.println("[unity script] hideGalvera -> " + galvera.hideGalvera());
      await("GalveraHidden");
      galvera.playLastRecording();
      ExampleHost.play(500);
      System.out.println("[unity script] on screen: " + ExampleHost.topActivity().getClass().getSimpleName());
    }
    finally
    {
      server.stop();
    }
  }

  /** Lets the game run until Unity got a message for this method; returns its JSON. */
  public static String await(final String method)
  {
    // Unlike ExampleHost.await, messages are not removed here, so waiting twice for the same
    // method returns the first message at once.
    ExampleHost.waitFor(method, () -> message(method) != null, 10000);
    return message(method);
  }

  private static String message(String method)
  {
    // The list is locked while it is scanned so an add during the scan cannot break the iteration.
    synchronized (UnityPlayer.sentMessages)
    {
      for (String[] sent : UnityPlayer.sentMessages)
      {
        if (sent[1].equals(method))
        {
          // Returns the third slot of the first match, which holds the JSON. A null return means
          // no such message has arrived yet.
          return sent[2];
        }
      }
    }
    return null;
  }
}
