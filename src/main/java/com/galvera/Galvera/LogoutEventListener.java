/*
 * Handles logout. It fills an analytics event with the account's access token and a logout event
 * type, flushes pending analytics, dispatches EventType.UNUSED to the activity tracker, and
 * returns false.
 */
package com.galvera.Galvera;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.LogoutListener;
import com.galvera.Galvera.communication.AnalyticsSession;
import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.utils.AnalyticsEvent;

final class LogoutEventListener
  implements LogoutListener
{
  final GalveraCore owner;
  
  LogoutEventListener(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  /**
   * The account must be non-null, because its accessToken field is read before anything else.
   */
  public final boolean onLogout(Account paramAccount)
  {
    AnalyticsEvent localAnalyticsEvent = new AnalyticsEvent();
    localAnalyticsEvent.put("accesToken", paramAccount.accessToken);
    localAnalyticsEvent.put("eventType", "logout");
    AnalyticsSession.flushAnalytics();
    GalveraActivityTracker.dispatchEvent(GalveraActivityTracker.EventType.UNUSED, new Object[0]);
    return false;
  }
}
