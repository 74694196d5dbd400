package com.galvera.Galvera;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.communication.SettingsCache;
import com.galvera.Galvera.config.DeviceInfo;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.encoding.EncoderUtil;

/**
 * Reacts to device settings updates. Every callback returns at once when settings are disabled.
 */
final class SettingsUpdateListener
  implements SettingsCache.SettingsListener
{
  final GalveraCore owner;
  
  SettingsUpdateListener(GalveraCore paramGalveraCore)
  {
    owner = paramGalveraCore;
  }
  
  public final void onSettingsReady()
  {
    if (SettingsCache.isSettingsDisabled()) {
      return;
    }
    // The encoder refresh runs before the validity check on every path that reaches it.
    EncoderUtil.refresh();
    if (SettingsCache.checkSettingsValidity())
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
    if (SettingsCache.isSettingsDisabled()) {
      return;
    }
    // An empty change list is ignored entirely, with no refresh and no state change.
    if (paramArrayOfString.length == 0) {
      return;
    }
    EncoderUtil.refresh();
    if (SettingsCache.checkSettingsValidity())
    {
      GalveraCore.initNative();
    }
    else
    {
      GalveraLog.info("Device settings updated from server, recording support disabled.");
      // Recording is no longer supported: stop a running recording
      if (DeviceInfo.state == DeviceInfo.DeviceState.RECORDING)
      {
        owner.stopRecording();
        DeviceInfo.state = DeviceInfo.DeviceState.IDLE;
      }
      // A pending disable also resolves to IDLE once support is gone.
      if (DeviceInfo.state == DeviceInfo.DeviceState.PENDING_DISABLE) {
        DeviceInfo.state = DeviceInfo.DeviceState.IDLE;
      }
    }
    // Runs after both branches, so an IDLE device sends or defers even when native init just ran.
    if (DeviceInfo.state == DeviceInfo.DeviceState.IDLE) {
      GalveraActivityTracker.sendOrDefer(0);
    }
  }
  
  public final void onSettingsCleared()
  {
    if (SettingsCache.isSettingsDisabled()) {
      return;
    }
    EncoderUtil.refresh();
    // Clearing resolves a pending disable but leaves a running recording alone.
    if (DeviceInfo.state == DeviceInfo.DeviceState.PENDING_DISABLE) {
      DeviceInfo.state = DeviceInfo.DeviceState.IDLE;
    }
    if (DeviceInfo.state == DeviceInfo.DeviceState.IDLE) {
      GalveraActivityTracker.sendOrDefer(0);
    }
  }
}
