/*
 * Relays activity results to the main thread: the result code and extras bundle are wrapped in a
 * ResultDispatchTask and posted to a main-looper Handler, and the Intent itself is dropped.
 */
package com.galvera.Galvera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.communication.ActivityResultListener;

final class ActivityResultHandler
  implements ActivityResultListener
{
  final GalveraCore owner;
  
  ActivityResultHandler(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void onActivityResult(int paramInt, Intent paramIntent, Bundle paramBundle)
  {
    // A new main-looper Handler is built on each call, so the task runs on the UI thread about 2
    // ms later, whichever thread delivered the result.
    new Handler(Looper.getMainLooper()).postDelayed(new ResultDispatchTask(this, paramInt, paramBundle), 2L);
  }
}
