/*
 * Bridges a Unity game and the static Galvera API in both directions. Calls from Unity are
 * forwarded straight to Galvera, or to DeviceInfo for the interface idiom. initGalvera registers
 * this wrapper as the Galvera listener, and each callback is turned into a UnitySendMessage call
 * aimed at one named GameObject. That method is looked up by reflection in the constructor, and it
 * must be found before any callback can reach Unity.
 */
package com.galvera.Galvera.unity;

import android.app.Activity;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.GalveraLog;

import java.lang.reflect.Method;

/**
 * Forwards calls from Unity to the static Galvera API, and passes Galvera listener callbacks
 * back to a Unity GameObject through UnitySendMessage, which is found by reflection.
 */
public class GalveraUnity3DWrapper implements IGalveraListener
{
    /**
     * Target GameObject for every message sent to Unity; only the first initGalvera call replaces
     * it.
     */
    private static String gameObjectName = "Galvera";
    /**
     * Static, so Galvera is initialized at most once per process, however many wrappers Unity
     * creates.
     */
    private static Boolean initialized = false;
    /**
     * Static guard so the reflective lookup, and its error log on failure, run once per process.
     */
    private static Boolean reflectionAttempted = false;

    /**
     * Stays null when UnityPlayer or its method cannot be found; sendMessageToUnity3D then logs a
     * warning instead of sending.
     */
    private Method unitySendMessageMethod = null;

    public GalveraUnity3DWrapper()
    {
        if (!reflectionAttempted)
        {
            reflectionAttempted = true;
            // get UnitySendMessage method so we can invoke it as necessary
            try
            {
                // Looked up by name so this class loads without a compile-time Unity dependency; a
                // missing class or method is caught below and only logged.
                unitySendMessageMethod = Class.forName("com.unity3d.player.UnityPlayer").getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            }
            catch (Exception ex)
            {
                GalveraLog.error("Error getting class or method of com.unity3d.player.UnityPlayer, method UnitySendMessage(string, string, string). " + ex.getLocalizedMessage());
            }
        }
    }

    public void initGalvera(Activity unityActivity)
    {
        // The default target GameObject name is "Galvera".
        initGalvera(unityActivity, "Galvera");
    }

    public void initGalvera(Activity unityActivity, String gameObject)
    {
        // Later calls return without effect, so a second call with a different gameObject name
        // does not retarget messages.
        if (!initialized)
        {
            initialized = true;
            gameObjectName = gameObject;
            // Passes this wrapper as the listener, which is how the on* callbacks below reach
            // Unity.
            Galvera.initGalvera(this, unityActivity);
        }
    }

    public boolean isSupported()
    {
        return Galvera.isSupported();
    }

    public boolean isRecordingSupported()
    {
        return Galvera.isRecordingSupported();
    }

    public boolean isSingleCoreDevice()
    {
        return Galvera.isSingleCoreDevice();
    }

    public void setDisableSingleCoreDevices(int value)
    {
        Galvera.setDisableSingleCoreDevices(value);
    }

    public void setLowMemoryDevice(int value)
    {
        Galvera.setLowMemoryDevice(value);
    }

    public void setTargetFPS(int value)
    {
        Galvera.setTargetFPS(value);
    }

    public void setMotionFactor(int value)
    {
        Galvera.setMotionFactor(value);
    }

    public void setMaxRecordingMinutesLength(int minutes)
    {
        Galvera.setMaxRecordingMinutesLength(minutes);
    }

    public void setMaxRecordingSecondsLength(int seconds)
    {
        Galvera.setMaxRecordingSecondsLength(seconds);
    }

    public void setAudioResamplerQuality(int quality)
    {
        Galvera.setAudioResamplerQuality(quality);
    }

    public boolean isPaused()
    {
        return Galvera.isPaused();
    }

    public int getUserInterfaceIdiom()
    {
        // 0 == UIUserInterfaceIdiomPhone
        // 1 == UIUserInterfaceIdiomPad
        // Small screen devices are reported as phones, everything else as pads.

        if (DeviceInfo.isSmallScreen())
        {
            return 0;
        }

        return 1;
    }

    public boolean canBeShown()
    {
        return Galvera.canBeShown();
    }

    public boolean hideGalvera()
    {
        return Galvera.hideGalvera();
    }

    public void playLastRecording()
    {
        Galvera.playLastRecording();
    }

    public void showSharingModal()
    {
        Galvera.showGalveraSharingModal();
    }

    public boolean isRecording()
    {
        return Galvera.isRecording();
    }

    public void startRecording()
    {
        Galvera.startRecording();
    }

    public void stopRecording()
    {
        Galvera.stopRecording();
    }

    public void pauseRecording()
    {
        Galvera.pauseRecording();
    }

    public void resumeRecording()
    {
        Galvera.resumeRecording();
    }

    public void takeThumbnail()
    {
        Galvera.takeThumbnail();
    }

    public boolean snapshotRenderbuffer()
    {
        return Galvera.snapshotRenderbuffer();
    }

    public void setThumbnailTargetTextureId(int textureId)
    {
        Galvera.setThumbnailTargetTextureId(textureId);
    }

    public void setThumbnailTargetTextureWidth(int width)
    {
        Galvera.setThumbnailTargetTextureWidth(width);
    }

    public void setThumbnailTargetTextureHeight(int height)
    {
        Galvera.setThumbnailTargetTextureHeight(height);
    }

    public void getFilePath()
    {
        Galvera.getFilePath();
    }

    public void sendMessageToUnity3D(String method, String data)
    {
        // A null payload is sent as an empty string.
        if (data == null)
        {
            data = "";
        }
        if (unitySendMessageMethod != null)
        {
            try
            {
                GalveraLog.info("Sending message (" + method + ", " + data + ") to Unity3D");
                // The receiver is null because UnitySendMessage is static; the arguments are the
                // GameObject name, the method to call on that object and a string payload.
                unitySendMessageMethod.invoke(null, gameObjectName, method, data);
            }
            catch (Exception ex)
            {
                // Invocation failures are logged and swallowed, so a callback never throws back
                // into Galvera.
                GalveraLog.warning("Can't invoke UnitySendMessage method. Error = " + ex.getLocalizedMessage());
            }
        }
        else
        {
            GalveraLog.warning("Cannot send message to Unity3D. Method is null");
        }
    }

    // IGalveraListener is implemented only to have direct callbacks to Unity3D
    public void onGalveraShown()
    {

    }

    public void onGalveraHidden()
    {
        // Events with no payload send an empty string; onGalveraShown sends nothing at all.
        this.sendMessageToUnity3D("GalveraHidden", "");
    }

    public void onGalveraRecordingStarted()
    {
        this.sendMessageToUnity3D("GalveraRecordingStarted", "");
    }

    public void onGalveraRecordingStopped()
    {
        this.sendMessageToUnity3D("GalveraRecordingStopped", "");
    }

    public void onFileReady(String url)
    {
        // The payload is built by concatenation; for example, url clip.mp4 gives {
        // "videoURL":"clip.mp4" }.
        String json = "{ \"videoURL\":\"" + url + "\" }";
        this.sendMessageToUnity3D("GalveraFileReady", json);
    }

    public void onGalveraReadyForRecording(int enable)
    {
        // The int is passed through unchanged; enable 1 gives { "enabled":1 }.
        String json = "{ \"enabled\":" + enable + " }";
        this.sendMessageToUnity3D("GalveraReadyForRecording", json);
    }

    public void onGalveraThumbnailReadyAtTextureId(int textureId, int portrait)
    {
        // For example, texture 7 with portrait 1 yields { "texturePtr":7, "portrait":1 },
        // delivered as GalveraThumbnailTextureReady.
        String json = "{ \"texturePtr\":" + textureId + ", \"portrait\":" + portrait + " }";
        this.sendMessageToUnity3D("GalveraThumbnailTextureReady", json);
    }
}
