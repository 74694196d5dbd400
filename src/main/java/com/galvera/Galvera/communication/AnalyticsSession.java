package com.galvera.Galvera.communication;

import com.galvera.Galvera.utils.FileUtils;

import java.util.UUID;

/**
 * All state is static. The static block creates a session ID when the class loads.
 */
public final class AnalyticsSession {
    private static String sessionId;
    private static boolean paused;

    static {
        resumeSession();
    }

    public static void resetSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void flushAnalytics() {
    }

    public static void clearAnalytics() {
    }

    /**
     * Keeps an existing session ID and only creates one when none exists.
     */
    public static void resumeSession() {
        if (sessionId == null) {
            resetSessionId();
        }

        // Failed events are discarded unless the session was only paused
        if (!paused) {
            String failedEvents = FileUtils.getDataDirectory() + "/failed_analytics_events.json";
            if (failedEvents != null && FileUtils.exists(failedEvents)) {
                FileUtils.delete(failedEvents);
            }
        }
        // The flag is cleared after the check, so only the first resume after a pause keeps the
        // failed-events file.
        paused = false;
    }

    public static void pauseSession() {
        paused = true;
    }

    public static void endSession() {
        // Clearing the flag makes the next resumeSession delete the failed-events file.
        paused = false;
        int i = SessionState.DISABLED;
    }

    public static final class SessionState {
        public static final int ENABLED = 1;
        public static final int DISABLED = 2;
    }
}
