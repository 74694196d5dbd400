/*
 * Drives the Unity wrapper through one full cycle inside a Robolectric activity: init, record, get
 * the file, share, then hide. It checks that every message sent to Unity targets the game object
 * given at init. Each call waits for its named callback through UnityExampleRun.await before the
 * next call, so the calls must stay in this order. The server is stopped in finally even when an
 * assertion fails.
 */
package com.galvera.Galvera.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvera.example.ExampleHost;
import com.galvera.example.UnityExampleRun;
import com.galvera.stubs.server.StubServer;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Unity game drives the SDK through the wrapper; each callback reaches its game object with its JSON. */
@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
  @Test
  public void unityGetsEachCallbackAsAMessageToItsGameObject() throws Exception {
    ExampleHost.registerEncoders();
    StubServer server = ExampleHost.startServer();
    try {
      Activity unity = ExampleHost.startHost(Activity.class);
      GalveraUnity3DWrapper galvera = new GalveraUnity3DWrapper();
      // "GameObject" is the receiver name that the loop at the end expects as the target of every
      // message sent.
      galvera.initGalvera(unity, "GameObject");
      assertEquals(1, new JSONObject(UnityExampleRun.await("GalveraReadyForRecording")).getInt("enabled"));
      galvera.startRecording();
      UnityExampleRun.await("GalveraRecordingStarted");
      ExampleHost.play(500);
      galvera.stopRecording();
      UnityExampleRun.await("GalveraRecordingStopped");
      // getFilePath's answer is not its return value; it arrives later as GalveraFileReady, whose
      // videoURL must name a non-empty file.
      galvera.getFilePath();
      assertTrue(new File(new JSONObject(UnityExampleRun.await("GalveraFileReady")).getString("videoURL")).length() > 0);
      galvera.showSharingModal();
      ExampleHost.play(300);
      // hideGalvera answers true at once, and the GalveraHidden message confirms the hide
      // afterwards.
      assertTrue(galvera.hideGalvera());
      UnityExampleRun.await("GalveraHidden");
      // Each sent message is a String array whose first element is the target object's name.
      for (String[] sent : UnityPlayer.sentMessages) {
        assertEquals("GameObject", sent[0]);
      }
    } finally {
      server.stop();
    }
  }
}
