/*
 * Receives the A/B tests loaded notice that GalveraCore registers during initGalvera, and writes
 * one info log line for it.
 */
package com.galvera.Galvera;

import com.galvera.Galvera.communication.ABTestListener;
import com.galvera.Galvera.device.GalveraLog;

/**
 * Holds the core for the A/B test listener interface; loaded tests are only logged.
 */
final class ABTestsLoadedLogger
  implements ABTestListener
{
  final GalveraCore owner;
  
  ABTestsLoadedLogger(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void onTestsLoaded()
  {
    GalveraLog.info("A/B tests loaded");
  }
}
