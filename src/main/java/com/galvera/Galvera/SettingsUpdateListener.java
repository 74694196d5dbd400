package com.galvera.Galvera;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.communication.GalveraSettings;
import com.galvera.Galvera.device.DeviceSettings;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.encoding.CodecInfo;

/**
 * Reacts to device settings updates. Every callback returns at once when settings are disabled.
 */
final class SettingsUpdateListener
  implements GalveraSettings.SettingsListener
{
  final GalveraCore owner;
  
  SettingsUpdateListener(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void onSettingsReady()
  {
    if (GalveraSettings.isDisabled()) {
      return;
    }
    // The encoder refresh runs before the validity check on every path that reaches it.
    CodecInfo.applyEncoderHints();
    if (GalveraSettings.isRecordingEnabled())
    {
      GalveraCore.initNative();
      return;
    }
    // Invalid cached settings only log here. Native init is skipped and device state is left
    // untouched.
    GalveraLog.info("Cached device settings disable recording support, checking current status from server");
  }
  
  public final void onNativeValuesChanged(String[] paramArrayOfString)
  {
    if (GalveraSettings.isDisabled()) {
      return;
    }
    // An empty change list is ignored, unless the device still waits for a verdict: then the
    // unchanged server settings decide it.
    if (paramArrayOfString.length == 0 && DeviceSettings.state != DeviceSettings.DeviceState.QUERYING) {
      return;
    }
    CodecInfo.applyEncoderHints();
    if (GalveraSettings.isRecordingEnabled())
    {
      GalveraCore.initNative();
    }
    else
    {
      GalveraLog.info("Device settings updated from server, recording support disabled.");
      // Recording is no longer supported: stop recording while native calls still go through
      if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED)
      {
        owner.stopRecording();
        DeviceSettings.state = DeviceSettings.DeviceState.UNSUPPORTED;
      }
      // A pending query also resolves to UNSUPPORTED once support is gone.
      if (DeviceSettings.state == DeviceSettings.DeviceState.QUERYING) {
        DeviceSettings.state = DeviceSettings.DeviceState.UNSUPPORTED;
      }
    }
    // Runs after both branches, so an UNSUPPORTED device sends or defers even when native init just ran.
    if (DeviceSettings.state == DeviceSettings.DeviceState.UNSUPPORTED) {
      GalveraActivityTracker.sendOrDefer(0);
    }
  }
  
  public final void onSettingsCleared()
  {
    if (GalveraSettings.isDisabled()) {
      return;
    }
    CodecInfo.applyEncoderHints();
    // Clearing resolves a pending query but leaves a running recording alone.
    if (DeviceSettings.state == DeviceSettings.DeviceState.QUERYING) {
      DeviceSettings.state = DeviceSettings.DeviceState.UNSUPPORTED;
    }
    if (DeviceSettings.state == DeviceSettings.DeviceState.UNSUPPORTED) {
      GalveraActivityTracker.sendOrDefer(0);
    }
  }
}
