package com.galvera.Galvera;

import com.galvera.Galvera.communication.AnalyticsSession;

/**
 * Holds the core for the A/B test listener interface and declares no methods of its own.
 */
final class OwnerHolder
  implements AnalyticsSession.ABTestListener
{
  final GalveraCore owner;
  
  OwnerHolder(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
}
