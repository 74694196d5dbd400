/*
 * Runnable that invokes one reflected static method with a single Boolean argument. The flag is
 * always true, and any reflection or invocation exception is printed as a stack trace rather than
 * rethrown.
 */
package com.galvera.Galvera;

import java.lang.reflect.Method;

final class InvokeMethodTask
  implements Runnable
{
  final boolean flag;
  final Method method;
  final GalveraCore owner;
  
  InvokeMethodTask(GalveraCore paramGalveraCore, Method paramMethod)
  {
    owner = paramGalveraCore;
    method = paramMethod;
    flag = true;
  }
  
  public final void run()
  {
    try
    {
      // Static method, invoked with the flag as its only argument
      method.invoke(null, new Object[] { Boolean.valueOf(flag) });
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
