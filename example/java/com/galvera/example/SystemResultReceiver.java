/*
 * Replaces Robolectric's ResultReceiver shadow so that send runs the framework's real
 * implementation on the real object. The result then reaches the receiver behind it. The @Direct
 * reflector call is what bypasses the shadows.
 */
package com.galvera.example;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The system's ResultReceiver.send, as Android runs it: Robolectric's own shadow calls
 * onReceiveResult on the object it is given, which loses a receiver that crossed a Parcel (the
 * SDK hands its receiver to its activities that way). Registered in robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class SystemResultReceiver
{
  @RealObject
  private ResultReceiver real;

  @Implementation
  protected void send(int resultCode, Bundle resultData)
  {
    // Calling through the shadow here would land back in this method; @Direct calls the unshadowed
    // code instead.
    reflector(Sender.class, real).send(resultCode, resultData);
  }

  @ForType(ResultReceiver.class)
  interface Sender
  {
    @Direct
    void send(int resultCode, Bundle resultData);
  }
}
