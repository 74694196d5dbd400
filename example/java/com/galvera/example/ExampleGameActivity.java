/*
 * Acts as the host game for the example. On creation it initialises Galvera with itself as both
 * the activity and the listener, then starts the push service. Every SDK callback it gets
 * afterwards becomes one line in events and on standard output, where ExampleHost.await finds it
 * by prefix.
 */
package com.galvera.example;

import android.app.Activity;
import android.os.Bundle;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.tendcloud.tenddata.game.PushManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example's host game: it starts Galvera when it is created and prints every callback it
 * receives, as a game embedding the SDK would handle them.
 */
public class ExampleGameActivity extends Activity implements IGalveraListener
{
  /** Every callback received, in order, as printed. */
  public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The result of initGalvera is logged as an event of its own, so it comes before any callback.
    // The push service starts only after Galvera has been set up.
    print("initGalvera -> " + Galvera.initGalvera(this, this));
    PushManager.startPushService(this);
  }

  void print(String line)
  {
    // The line is added to the list before it is printed, so a waiting ExampleHost.await can see
    // it as soon as it is there. The list is synchronized because await walks it while holding the
    // list's own lock.
    events.add(line);
    System.out.println("[example game] " + line);
  }

  public void onGalveraReadyForRecording(int enabled) { print("onGalveraReadyForRecording(" + enabled + ")"); }

  public void onGalveraShown() { print("onGalveraShown"); }

  public void onGalveraHidden() { print("onGalveraHidden"); }

  public void onGalveraRecordingStarted() { print("onGalveraRecordingStarted"); }

  public void onGalveraRecordingStopped() { print("onGalveraRecordingStopped"); }

  public void onGalveraThumbnailReadyAtTextureId(int textureId, int portrait)
  {
    print("onGalveraThumbnailReadyAtTextureId(" + textureId + ", " + portrait + ")");
  }

  public void onFileReady(String path) { print("onFileReady(" + path + ")"); }
}
