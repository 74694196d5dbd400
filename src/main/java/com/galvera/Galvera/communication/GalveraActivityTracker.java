/*
 * The listener and a single pending ready state live in static fields. sendOrDefer posts the ready
 * event to the main looper when a listener exists; otherwise it keeps the event until attach sets
 * the listener and replays it. attach also records the current activity in a weak reference and
 * registers the lifecycle callbacks once. The created, started, resumed, paused and destroyed
 * callbacks pass the activity and its class name to GalveraNativeBridge, and paused and resumed
 * also pause and resume the AnalyticsSession. Created and destroyed use isGalveraActivity to set
 * galveraOpen and send SHOWN or HIDDEN.
 */
package com.galvera.Galvera.communication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.IGalveraListener;
import com.galvera.Galvera.utils.AnalyticsEvent;
import com.galvera.Galvera.view.GalveraActivity;

import java.lang.ref.WeakReference;

/**
 * Tracks the host's current activity, forwards lifecycle callbacks to native code, and reports
 * Galvera show and hide events to the listener. Only one instance is ever registered.
 */
public final class GalveraActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static IGalveraListener listener = null;
    /**
     * Only the latest deferred ready state is kept: sendOrDefer(1) and then sendOrDefer(2) before
     * attach delivers just 2.
     */
    private static int pendingEvent;
    private static boolean hasPendingEvent = false;
    private static boolean galveraOpen = false;
    private static WeakReference<Activity> currentActivity = null;
    private static GalveraActivityTracker instance = null;

    /**
     * Posting through the main looper makes the listener call run on the main thread whatever
     * thread calls this; a posted event also clears any pending one.
     */
    public static void sendOrDefer(int readyState) {
        boolean deferred = false;
        if (hasListener()) {
            new Handler(Looper.getMainLooper()).post(new DeferredEventRunnable(readyState));
        } else {
            deferred = true;
            pendingEvent = readyState;
        }
        hasPendingEvent = deferred;
    }

    /**
     * Does nothing without a listener. READY_FOR_RECORDING, THUMBNAIL_READY and FILE_READY read
     * value[0] (and value[1]), so an empty value array throws ArrayIndexOutOfBoundsException.
     * Values of the wrong type are silently ignored, as is any type with no case.
     */
    public static void dispatchEvent(int type, Object... value) {
        if (listener != null) {
            switch (type) {
                case EventType.READY_FOR_RECORDING:
                    if (value[0] instanceof Integer) {
                        listener.onGalveraReadyForRecording((Integer) value[0]);
                        return;
                    }
                    break;
                case EventType.SHOWN:
                    listener.onGalveraShown();
                    return;
                case EventType.HIDDEN:
                    listener.onGalveraHidden();
                    break;
                case EventType.THUMBNAIL_READY:
                    if (value[0] instanceof Integer && value[1] instanceof Integer) {
                        listener.onGalveraThumbnailReadyAtTextureId((Integer) value[0], (Integer) value[1]);
                        return;
                    }
                    break;
                case EventType.RECORDING_STARTED:
                    listener.onGalveraRecordingStarted();
                    return;
                case EventType.RECORDING_STOPPED:
                    listener.onGalveraRecordingStopped();
                    return;
                case EventType.FILE_READY:
                    if (value[0] instanceof String) {
                        listener.onFileReady((String) value[0]);
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Clearing the old reference first empties it even where something else still holds that
     * WeakReference.
     */
    private static void setCurrentActivity(Activity activity) {
        if (currentActivity != null) {
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(activity);
    }

    public static void attach(Activity activity, IGalveraListener provider) {
        new StringBuilder("Adding host application activity: ").append(activity).append(", ").append(activity.getClass().getName());
        // The listener is set before the replay so sendOrDefer sees hasListener() true and posts
        // instead of deferring again.
        listener = provider;
        if (hasPendingEvent) {
            hasPendingEvent = false;
            sendOrDefer(pendingEvent);
        }
        setCurrentActivity(activity);
        registerCallbacks(activity.getApplication());
    }

    public static void registerCallbacks(Application application) {
        // Only the first application ever registers; later calls, even with another application,
        // return here.
        if (instance != null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(instance = new GalveraActivityTracker());
    }

    public static boolean hasListener() {
        return listener != null;
    }

    public static boolean isGalveraOpen() {
        return galveraOpen;
    }

    public static Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    // True when an Galvera activity opens over a current activity that is not an Galvera one
    private static boolean isGalveraActivity(Activity activity) {
        // The result depends on currentActivity, which only attach and onActivityResumed change,
        // so during onActivityCreated it still holds the previously resumed activity.
        if (currentActivity != null && currentActivity.get() != null) {
            String packageName = currentActivity.get().getPackageName();

            // Once the current activity is not an GalveraActivity, the task-root and package
            // tests always hold. Only the two instanceof tests decide the result.
            if (!(currentActivity.get() instanceof GalveraActivity)
                    && (currentActivity.get().isTaskRoot() || packageName.equalsIgnoreCase(
                    "com.galvera.everyplayapp") || (!packageName.equalsIgnoreCase(
                    "com.galvera.everyplayapp") && !(currentActivity.get() instanceof GalveraActivity))) && activity instanceof GalveraActivity) {

                return true;
            }
        }
        return false;
    }


    @Override
    public final void onActivityPaused(Activity activity) {
        GalveraNativeBridge.callStaticVoidMethod(false, false, "onActivityPaused",
                activity.getClass().getName(), activity);

        // Pausing lets the resumeSession of the next resumed activity keep the failed-events file
        // instead of deleting it.
        AnalyticsSession.pauseSession();
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        GalveraNativeBridge.callStaticVoidMethod(false, false, "onActivityStarted",
                activity.getClass().getName(), activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (isGalveraActivity(activity)) {
            galveraOpen = false;
        }

        GalveraNativeBridge.callStaticVoidMethod(false, false, "onActivityDestroyed",
                activity.getClass().getName(), activity);

        if (isGalveraActivity(activity)) {
            dispatchEvent(EventType.HIDDEN, new Object[0]);
            new AnalyticsEvent().put("eventType", "closeGalvera");
            AnalyticsSession.flushAnalytics();
            // endSession clears the paused flag, so the next resume deletes the stored failed
            // batches.
            AnalyticsSession.endSession();
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // An Galvera activity created over a non-Galvera current activity counts as opening
        // Galvera.
        if (isGalveraActivity(activity)) {
            galveraOpen = true;
        }

        GalveraNativeBridge.callStaticVoidMethod(false, false, "onActivityCreated",
                activity.getClass().getName(), activity);

        if (isGalveraActivity(activity)) {
            dispatchEvent(EventType.SHOWN, new Object[0]);
            new AnalyticsEvent().put("eventType", "openGalvera");
            AnalyticsSession.flushAnalytics();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {

        GalveraNativeBridge.callStaticVoidMethod(false, false, "onActivityResumed",
                activity.getClass().getName(), activity);

        // getCurrentActivity returns the previous activity until this line runs, including during
        // the native call above.
        setCurrentActivity(activity);
        AnalyticsSession.resumeSession();
    }

    /**
     * Codes switched on by dispatchEvent; 7 has no case there, so dispatching it does nothing.
     */
    public static final class EventType {
        public static final int SHOWN = 1;
        public static final int HIDDEN = 2;
        public static final int READY_FOR_RECORDING = 3;
        public static final int RECORDING_STARTED = 4;
        public static final int RECORDING_STOPPED = 5;
        public static final int THUMBNAIL_READY = 6;
        public static final int UNUSED = 7;
        public static final int FILE_READY = 8;
    }
}
