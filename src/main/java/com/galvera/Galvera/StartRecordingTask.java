package com.galvera.Galvera;

import java.util.Timer;
import java.util.TimerTask;

final class StartRecordingTask
  extends TimerTask
{
  final int durationSeconds;
  final GalveraCore owner;
  
  StartRecordingTask(GalveraCore paramGalveraCore, int paramInt)
  {
    owner = paramGalveraCore;
    // Given in seconds and multiplied by 1000 when scheduling, so 5 becomes 5000 ms. Each run
    // creates its own Timer.
    durationSeconds = paramInt;
  }
  
  public final void run()
  {
    Galvera.startRecording();
    // Stop the recording again once the requested duration has passed
    new Timer().schedule(new StopRecordingTask(this), durationSeconds * 1000);
  }
}
