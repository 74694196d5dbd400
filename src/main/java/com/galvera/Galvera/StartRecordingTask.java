package com.galvera.Galvera;

import java.util.Timer;
import java.util.TimerTask;

final class StartRecordingTask
  extends TimerTask
{
  final int durationSeconds;
  final GalveraCore owner;
  final Timer timer = new Timer();
  
  StartRecordingTask(GalveraCore paramGalveraCore, int paramInt)
  {
    owner = paramGalveraCore;
    // Given in seconds and multiplied by 1000 when scheduling, so 5 becomes 5000 ms. Each run
    // has its own Timer, which the stop ends.
    durationSeconds = paramInt;
  }
  
  public final void run()
  {
    Galvera.startRecording();
    // Stop the recording again once the requested duration has passed
    timer.schedule(new StopRecordingTask(this), durationSeconds * 1000);
  }
}
