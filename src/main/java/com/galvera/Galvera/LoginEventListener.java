/*
 * Account-store callbacks. Errors are ignored, while a login dispatches EventType.UNUSED to the
 * activity tracker without reading the account. Both methods return false.
 */
package com.galvera.Galvera;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountStoreListener;
import com.galvera.Galvera.communication.GalveraActivityTracker;

final class LoginEventListener
  implements AccountStoreListener
{
  final GalveraCore owner;
  
  LoginEventListener(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final boolean onError(Exception paramException)
  {
    return false;
  }
  
  public final boolean onLogin(Account paramAccount)
  {
    GalveraActivityTracker.dispatchEvent(GalveraActivityTracker.EventType.UNUSED, new Object[0]);
    return false;
  }
}
