/*
 * Translates session lifecycle callbacks into analytics and tracker events. Open and close each
 * build an analytics event and flush. Recording start dispatches RECORDING_STARTED, resets the
 * analytics session id, then builds and flushes a start event. Recording stop only dispatches
 * RECORDING_STOPPED, and clean and update do nothing.
 */
package com.galvera.Galvera;

import com.galvera.Galvera.communication.AnalyticsSession;
import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.utils.AnalyticsEvent;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionEventListener;

final class RecordSessionListener
  implements SessionEventListener
{
  final GalveraCore owner;
  
  RecordSessionListener(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void onClean(Session paramSession) {}
  
  public final void onClose(Session paramSession)
  {
    new AnalyticsEvent().put("eventType", "recordSessionClosed");
    AnalyticsSession.flushAnalytics();
  }
  
  public final void onOpen(Session paramSession)
  {
    new AnalyticsEvent().put("eventType", "recordSessionOpened");
    AnalyticsSession.flushAnalytics();
  }
  
  public final void onRecordingStarted(Session paramSession)
  {
    GalveraActivityTracker.dispatchEvent(GalveraActivityTracker.EventType.RECORDING_STARTED, new Object[0]);
    // The session id is reset after the tracker dispatch but before the start event is built and
    // flushed.
    AnalyticsSession.resetSessionId();
    new AnalyticsEvent().put("eventType", "recordSessionStarted");
    AnalyticsSession.flushAnalytics();
  }
  
  public final void onRecordingStopped(Session paramSession)
  {
    GalveraActivityTracker.dispatchEvent(GalveraActivityTracker.EventType.RECORDING_STOPPED, new Object[0]);
  }
  
  public final void onUpdate(Session paramSession) {}
}
