/*
 * Runnable holding a GalveraCore whose only work is in run(). It asks GalveraActivityTracker for
 * the current activity at the moment it runs, so the outcome depends on which screen is on top
 * then, not when the task was created.
 */
package com.galvera.Galvera;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.view.GalveraActivity;

final class HideGalveraTask
  implements Runnable
{
  final GalveraCore owner;
  
  HideGalveraTask(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void run()
  {
    // Acts only when the current activity is an GalveraActivity. It finishes that activity with
    // code 50100 and no data; any other activity is left alone.
    if ((GalveraActivityTracker.getCurrentActivity() instanceof GalveraActivity)) {
      ((GalveraActivity)GalveraActivityTracker.getCurrentActivity()).finishWithResult(50100, null);
    }
  }
}
