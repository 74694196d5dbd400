/*
 * Implements the SDK's public calls over static state shared by the whole process. initGalvera
 * runs its setup only once: it registers listeners and starts GalveraSettings with the device
 * state QUERYING. Settings updates then call initNative, which loads the native library, marks the
 * device SUPPORTED and replays the stored native settings. Recording calls go by name to
 * GalveraNativeBridge. UI calls check canBeShown and open screens through ActivityNavigator, with
 * listener collecting their results.
 */
package com.galvera.Galvera;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.ABTests;
import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.GalveraSettings;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.DeviceSettings;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.util.ColorTheme;
import com.galvera.Galvera.view.ActivityNavigator;
import com.galvera.Galvera.view.GalveraActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend behind the Galvera facade. Recording calls go to the native library through
 * GalveraNativeBridge; the UI calls open Galvera activities that report back to listener.
 */
public final class GalveraCore extends GalveraBase
{
	/**
	 * Set once, under the class lock in initGalvera, and never cleared. Later calls only re-attach
	 * the activity and listener.
	 */
	private static boolean initialized = false;
	/**
	 * Only success is cached. A failed load leaves this false, and the next call tries
	 * System.loadLibrary again.
	 */
	private static boolean libraryLoaded = false;
	// Last value of each native setter, replayed once native is up
	private static final LinkedHashMap<String, Integer> nativeSettings = new LinkedHashMap<String, Integer>();
	/**
	 * Holds the last setDisableSingleCoreDevices value on the Java side as well as sending it to
	 * native; isRecordingSupported reads it.
	 */
	private static boolean disableSingleCore = false;

	/**
	 * One handler is shared by every screen this core opens and is passed to ActivityNavigator
	 * with each of them.
	 */
	final ActivityResultListener listener = new ActivityResultHandler(this);

	GalveraCore()
	{}

	private static synchronized boolean loadLibrary()
	{
		if (!libraryLoaded)
		{
			try
			{
				System.loadLibrary("galvera");
				libraryLoaded = true;
			}
			catch (UnsatisfiedLinkError e)
			{
				GalveraLog.error("Could not load the Galvera native library: " + e.getMessage());
			}
		}
		return libraryLoaded;
	}

	/**
	 * Loads and starts the native side; runs again on every settings update, so it does nothing
	 * while native is already up. The failsafe counter is raised around the native init; native
	 * clears it through the "failsafe" key.
	 */
	static synchronized void initNative()
	{
		if (!loadLibrary())
		{
			// Without the library the device is marked UNSUPPORTED and
			// GalveraActivityTracker.sendOrDefer gets 0. Nothing else runs after that.
			DeviceSettings.state = DeviceSettings.DeviceState.UNSUPPORTED;
			GalveraActivityTracker.sendOrDefer(0);
			return;
		}
		// A later update while the device is SUPPORTED stops here, so the native init and the
		// replay happen once per process.
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED)
		{
			return;
		}
		// The state becomes SUPPORTED before the native calls. From this point setNativeValue
		// forwards new values at once, and a re-entry returns early.
		DeviceSettings.state = DeviceSettings.DeviceState.SUPPORTED;
		// The count is saved before the native init and the success file is written after it. A
		// crash inside the native initGalvera therefore leaves the count saved and no success file
		// written.
		GalveraSettings.saveFailsafeLaunches(1);
		GalveraNativeBridge.callStaticVoidMethod(false, false, "initGalvera");
		GalveraSettings.writeSuccessFile();
		synchronized (nativeSettings)
		{
			// Replays each key in the order it was first set, with its latest value. For example,
			// setTargetFPS(30) then setTargetFPS(60) before init sends 60, once.
			for (Map.Entry<String, Integer> entry : nativeSettings.entrySet())
			{
				GalveraNativeBridge.callStaticVoidMethod(true, true, entry.getKey(), entry.getValue());
			}
		}
	}

	private static void setNativeValue(String method, int value)
	{
		synchronized (nativeSettings)
		{
			// The value is always stored, even while native is down, so initNative can replay it.
			// It is forwarded now only when the device is SUPPORTED.
			nativeSettings.put(method, value);
		}
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED)
		{
			GalveraNativeBridge.callStaticVoidMethod(true, true, method, Integer.valueOf(value));
		}
	}

	@Override
	public boolean initGalvera(IGalveraListener galveraListener, Activity activity)
	{
		if (activity == null)
		{
			GalveraLog.error("initGalvera needs an activity");
			return false;
		}
		// These two run on every call, even after the first, so a later call switches the tracked
		// activity and listener.
		FileUtils.init(activity);
		GalveraActivityTracker.attach(activity, galveraListener);
		synchronized (GalveraCore.class)
		{
			if (initialized)
			{
				return true;
			}
			// Checked and set under the class lock, so two concurrent first calls cannot both
			// register the listeners.
			initialized = true;
		}
		GalveraSettings.addListener(new SettingsUpdateListener(this));
		SessionManager.addListener(new RecordSessionListener(this));
		AccountManager.addListener(new LoginEventListener(this));
		AccountManager.addListener(new LogoutEventListener(this));
		ABTests.addListener(new ABTestsLoadedLogger(this));
		ABTests.initialize(DeviceId.getAndroidIdHash());
		// Web content debugging for debuggable hosts (API 19+, on the UI thread)
		if (Build.VERSION.SDK_INT >= 19 && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			try
			{
				new Handler(Looper.getMainLooper()).post(new InvokeMethodTask(this, WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class)));
			}
			catch (NoSuchMethodException e)
			{
				GalveraLog.info("Web contents debugging not available");
			}
		}
		// The library must be loaded before QUERYING: key changes reach native in that state too
		DeviceSettings.state = loadLibrary() ? DeviceSettings.DeviceState.QUERYING : DeviceSettings.DeviceState.UNSUPPORTED;
		GalveraSettings.start();
		return true;
	}

	@Override
	public boolean isSupported()
	{
		return DeviceSettings.state != DeviceSettings.DeviceState.UNSUPPORTED;
	}

	@Override
	public boolean isRecordingSupported()
	{
		// Example: with one available processor and setDisableSingleCoreDevices(1), this is false
		// even when native is SUPPORTED.
		return DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED && !(disableSingleCore && isSingleCoreDevice());
	}

	@Override
	public boolean isSingleCoreDevice()
	{
		return Runtime.getRuntime().availableProcessors() <= 1;
	}

	@Override
	public boolean isRecording()
	{
		return GalveraNativeBridge.callStaticBooleanMethod(false, "isRecording");
	}

	@Override
	public boolean isPaused()
	{
		return GalveraNativeBridge.callStaticBooleanMethod(false, "isPaused");
	}

	@Override
	public void startRecording()
	{
		// Posted rather than called directly (see stopRecording), so recording has not started
		// when this returns; callers wait for onGalveraRecordingStarted.
		GalveraNativeBridge.callStaticVoidMethod(true, true, "startRecording");
	}

	// Called directly, not posted: SettingsUpdateListener stops a recording right before it marks
	// the device UNSUPPORTED, and a posted call would then be dropped
	@Override
	public void stopRecording()
	{
		GalveraNativeBridge.callStaticVoidMethod(true, false, "stopRecording");
	}

	@Override
	public void pauseRecording()
	{
		GalveraNativeBridge.callStaticVoidMethod(true, true, "pauseRecording");
	}

	@Override
	public void resumeRecording()
	{
		GalveraNativeBridge.callStaticVoidMethod(true, true, "resumeRecording");
	}

	@Override
	public void takeThumbnail()
	{
		GalveraNativeBridge.callStaticVoidMethod(true, true, "takeThumbnail");
	}

	@Override
	public boolean snapshotRenderbuffer()
	{
		return GalveraNativeBridge.callStaticBooleanMethod(true, "snapshotRenderbuffer");
	}

	/** Starts recording after delaySeconds and stops it again durationSeconds later. */
	@Override
	public void autoRecordForSeconds(int durationSeconds, int delaySeconds)
	{
		StartRecordingTask task = new StartRecordingTask(this, durationSeconds);
		// A negative delay is clamped to 0, and multiplying by 1000L keeps the milliseconds in a
		// long. A delay of 3 schedules the task 3000 ms ahead.
		task.timer.schedule(task, Math.max(0, delaySeconds) * 1000L);
	}

	@Override
	public void setTargetFPS(int value)
	{
		setNativeValue("setTargetFPS", value);
	}

	@Override
	public void setMotionFactor(int value)
	{
		setNativeValue("setMotionFactor", value);
	}

	@Override
	public void setMaxRecordingMinutesLength(int value)
	{
		setNativeValue("setMaxRecordingMinutesLength", value);
	}

	@Override
	public void setMaxRecordingSecondsLength(int value)
	{
		setNativeValue("setMaxRecordingSecondsLength", value);
	}

	@Override
	public void setAudioResamplerQuality(int value)
	{
		setNativeValue("setAudioResamplerQuality", value);
	}

	@Override
	public void setLowMemoryDevice(int value)
	{
		setNativeValue("setLowMemoryDevice", value);
	}

	@Override
	public void setDisableSingleCoreDevices(int value)
	{
		disableSingleCore = value != 0;
		setNativeValue("setDisableSingleCoreDevices", value);
	}

	@Override
	public void setThumbnailTargetTextureId(int value)
	{
		setNativeValue("setThumbnailTargetTextureId", value);
	}

	@Override
	public void setThumbnailTargetTextureWidth(int value)
	{
		// The native method names drop "Texture": width and height go to setThumbnailTargetWidth
		// and setThumbnailTargetHeight.
		setNativeValue("setThumbnailTargetWidth", value);
	}

	@Override
	public void setThumbnailTargetTextureHeight(int value)
	{
		setNativeValue("setThumbnailTargetHeight", value);
	}

	@Override
	public void setTheme(HashMap<String, String> theme)
	{
		ColorTheme.setTheme(theme);
	}

	/** A host activity is current, no Galvera activity is open and "Don't keep activities" is off. */
	@Override
	public boolean canBeShown()
	{
		return GalveraActivityTracker.getCurrentActivity() != null && !GalveraActivityTracker.isGalveraOpen()
				&& !DeviceInfo.checkDontKeepActivities();
	}

	/** A finished recording exists and the UI can be shown. */
	@Override
	public boolean canShowSharing()
	{
		Session session = SessionManager.getLatestSession();
		// A session still in RECORDING, or one without a main clip type, cannot be shared.
		// canBeShown is checked last.
		return session != null && session.state != Session.ClipState.RECORDING && session.getMainClipType() != null && canBeShown();
	}

	@Override
	public boolean showGalveraSharingModal()
	{
		if (!canShowSharing())
		{
			return false;
		}
		ActivityNavigator.openSharingModal(ActivityNavigator.OpenType.NEW_ACTIVITY, listener);
		return true;
	}

	@Override
	public void playLastRecording()
	{
		Session session = SessionManager.getLatestSession();
		// Unlike sharing, playback only needs a latest session, in any state, plus canBeShown.
		if (session == null || !canBeShown())
		{
			GalveraLog.info("No recording to play");
			return;
		}
		ActivityNavigator.openVideoEditor(session.id, ActivityNavigator.OpenType.NEW_ACTIVITY, listener);
	}

	@Override
	public boolean hideGalvera()
	{
		// The return value reflects the activity that is current when this is called. The hide
		// itself is posted to the main looper and happens later, so true does not mean Galvera is
		// already hidden.
		boolean shown = GalveraActivityTracker.getCurrentActivity() instanceof GalveraActivity;
		new Handler(Looper.getMainLooper()).post(new HideGalveraTask(this));
		return shown;
	}

	/** The path of the latest recording reaches the host through onFileReady. */
	@Override
	public void getFilePath()
	{
		Session session = SessionManager.getLatestSession();
		// No session, or one with no main clip type, means there is no file; onFileReady is then
		// never reached.
		ClipType type = session != null ? session.getMainClipType() : null;
		if (type == null)
		{
			GalveraLog.info("No recorded session");
			return;
		}
		session.getFilePath(type, new MergeResultLogger(this));
	}
}
