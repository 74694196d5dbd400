/*
 * Static entry point that forwards each call to one shared GalveraBase backend. The backend is
 * built once in the class initializer, so every public method here is a null-checked delegation.
 * When no backend exists, void calls do nothing and boolean calls report false. A false answer
 * therefore cannot, by itself, tell an unsupported device apart from a real negative result.
 */
package com.galvera.Galvera;

import android.app.Activity;
import android.os.Build;

import java.util.HashMap;

public class Galvera
{
  /**
   * Assigned only in the static initializer and never reassigned, so it stays null for the whole
   * process on devices below API 14.
   */
  private static GalveraBase backend;
  
  // The backend is only created from API level 14 on; below that every call is a no-op
  static
  {
    if (Build.VERSION.SDK_INT >= 14) {
      backend = new GalveraCore();
    }
  }
  
  /**
   * Both arguments pass through unchanged; no range check is done here, so zero or negative values
   * reach the backend as given.
   */
  public static void autoRecordForSeconds(int durationSeconds, int delaySeconds)
  {
    if (backend != null) {
      backend.autoRecordForSeconds(durationSeconds, delaySeconds);
    }
  }
  
  /**
   * Starts from false so that a missing backend answers false instead of throwing a
   * NullPointerException.
   */
  public static boolean canBeShown()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.canBeShown();
    }
    return bool;
  }
  
  public static boolean canShowSharing()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.canShowSharing();
    }
    return bool;
  }
  
  public static void getFilePath()
  {
    if (backend != null) {
      backend.getFilePath();
    }
  }
  
  public static boolean hideGalvera()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.hideGalvera();
    }
    return bool;
  }
  
  /**
   * With no backend, it returns false without touching the listener or activity, so the host's
   * callbacks are not registered anywhere by this class.
   */
  public static boolean initGalvera(IGalveraListener paramIGalveraListener, Activity paramActivity)
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.initGalvera(paramIGalveraListener, paramActivity);
    }
    return bool;
  }
  
  public static boolean isPaused()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.isPaused();
    }
    return bool;
  }
  
  public static boolean isRecording()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.isRecording();
    }
    return bool;
  }
  
  public static boolean isRecordingSupported()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.isRecordingSupported();
    }
    return bool;
  }
  
  public static boolean isSingleCoreDevice()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.isSingleCoreDevice();
    }
    return bool;
  }
  
  public static boolean isSupported()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.isSupported();
    }
    return bool;
  }
  
  public static void pauseRecording()
  {
    if (backend != null) {
      backend.pauseRecording();
    }
  }
  
  public static void playLastRecording()
  {
    if (backend != null) {
      backend.playLastRecording();
    }
  }
  
  public static void resumeRecording()
  {
    if (backend != null) {
      backend.resumeRecording();
    }
  }
  
  /**
   * Each int setter from here on forwards its value unvalidated; any clamping or meaning of the
   * number is left to the backend.
   */
  public static void setAudioResamplerQuality(int paramInt)
  {
    if (backend != null) {
      backend.setAudioResamplerQuality(paramInt);
    }
  }
  
  public static void setDisableSingleCoreDevices(int paramInt)
  {
    if (backend != null) {
      backend.setDisableSingleCoreDevices(paramInt);
    }
  }
  
  public static void setLowMemoryDevice(int paramInt)
  {
    if (backend != null) {
      backend.setLowMemoryDevice(paramInt);
    }
  }
  
  /**
   * The minutes and seconds limits are separate calls, and this facade neither converts nor
   * combines them.
   */
  public static void setMaxRecordingMinutesLength(int paramInt)
  {
    if (backend != null) {
      backend.setMaxRecordingMinutesLength(paramInt);
    }
  }
  
  public static void setMaxRecordingSecondsLength(int paramInt)
  {
    if (backend != null) {
      backend.setMaxRecordingSecondsLength(paramInt);
    }
  }
  
  public static void setMotionFactor(int paramInt)
  {
    if (backend != null) {
      backend.setMotionFactor(paramInt);
    }
  }
  
  public static void setTargetFPS(int paramInt)
  {
    if (backend != null) {
      backend.setTargetFPS(paramInt);
    }
  }
  
  /**
   * The map reference is handed to the backend as is, with no copy made here.
   */
  public static void setTheme(HashMap<String, String> paramHashMap)
  {
    if (backend != null) {
      backend.setTheme(paramHashMap);
    }
  }
  
  /**
   * Height, id and width of the thumbnail target texture arrive through three independent calls,
   * none of which checks the others.
   */
  public static void setThumbnailTargetTextureHeight(int paramInt)
  {
    if (backend != null) {
      backend.setThumbnailTargetTextureHeight(paramInt);
    }
  }
  
  public static void setThumbnailTargetTextureId(int paramInt)
  {
    if (backend != null) {
      backend.setThumbnailTargetTextureId(paramInt);
    }
  }
  
  public static void setThumbnailTargetTextureWidth(int paramInt)
  {
    if (backend != null) {
      backend.setThumbnailTargetTextureWidth(paramInt);
    }
  }
  
  public static boolean showGalveraSharingModal()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.showGalveraSharingModal();
    }
    return bool;
  }
  
  public static boolean snapshotRenderbuffer()
  {
    boolean bool = false;
    if (backend != null) {
      bool = backend.snapshotRenderbuffer();
    }
    return bool;
  }
  
  /**
   * StartRecordingTask and StopRecordingTask also start and stop recordings through this facade
   * rather than holding the backend.
   */
  public static void startRecording()
  {
    if (backend != null) {
      backend.startRecording();
    }
  }
  
  public static void stopRecording()
  {
    if (backend != null) {
      backend.stopRecording();
    }
  }
  
  public static void takeThumbnail()
  {
    if (backend != null) {
      backend.takeThumbnail();
    }
  }
}
