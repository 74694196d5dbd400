/*
 * Stops recording through the facade, then cancels the Timer owned by the StartRecordingTask that
 * scheduled it.
 */
package com.galvera.Galvera;

import java.util.TimerTask;

final class StopRecordingTask
  extends TimerTask
{
  final StartRecordingTask startTask;
  
  StopRecordingTask(StartRecordingTask paramStartRecordingTask)
  {
    startTask = paramStartRecordingTask;
  }
  
  public final void run()
  {
    Galvera.stopRecording();
    startTask.timer.cancel();
  }
}
