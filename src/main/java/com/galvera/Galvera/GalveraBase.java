/*
 * Abstract surface of the recorder: lifecycle and capability queries, recording control, playback
 * and sharing screens, and tuning setters for frame rate, audio, memory, length and thumbnail
 * textures. Each call reaches an implementation only after the facade has confirmed a backend
 * exists, so implementations need not handle the below-API-14 case.
 */
package com.galvera.Galvera;

import android.app.Activity;

import java.util.HashMap;

/**
 * Contract the Galvera facade forwards to one-to-one. GalveraCore is the only implementation
 * created there, and only on API level 14 or later.
 */
public abstract class GalveraBase
{
  /**
   * Both values are in seconds, going by the parameter names.
   */
  public abstract void autoRecordForSeconds(int durationSeconds, int delaySeconds);
  
  public abstract boolean canBeShown();
  
  public abstract boolean canShowSharing();
  
  public abstract void getFilePath();
  
  public abstract boolean hideGalvera();
  
  /**
   * The facade returns this boolean to the host unchanged.
   */
  public abstract boolean initGalvera(IGalveraListener paramIGalveraListener, Activity paramActivity);
  
  public abstract boolean isPaused();
  
  public abstract boolean isRecording();
  
  public abstract boolean isRecordingSupported();
  
  public abstract boolean isSingleCoreDevice();
  
  public abstract boolean isSupported();
  
  public abstract void pauseRecording();
  
  public abstract void playLastRecording();
  
  public abstract void resumeRecording();
  
  public abstract void setAudioResamplerQuality(int paramInt);
  
  public abstract void setDisableSingleCoreDevices(int paramInt);
  
  public abstract void setLowMemoryDevice(int paramInt);
  
  /**
   * The minutes and seconds limits are separate abstract calls, so an implementation decides how
   * they interact.
   */
  public abstract void setMaxRecordingMinutesLength(int paramInt);
  
  public abstract void setMaxRecordingSecondsLength(int paramInt);
  
  public abstract void setMotionFactor(int paramInt);
  
  public abstract void setTargetFPS(int paramInt);
  
  public abstract void setTheme(HashMap<String, String> paramHashMap);
  
  public abstract void setThumbnailTargetTextureHeight(int paramInt);
  
  public abstract void setThumbnailTargetTextureId(int paramInt);
  
  public abstract void setThumbnailTargetTextureWidth(int paramInt);
  
  public abstract boolean showGalveraSharingModal();
  
  public abstract boolean snapshotRenderbuffer();
  
  public abstract void startRecording();
  
  public abstract void stopRecording();
  
  public abstract void takeThumbnail();
}
