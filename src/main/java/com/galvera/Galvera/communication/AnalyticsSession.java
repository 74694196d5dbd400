package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.HttpClient2.HttpMethod;
import com.galvera.Galvera.config.ApiLevelCheck;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.utils.AnalyticsEvent;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static. The static block creates a session ID when the class loads.
 */
public final class AnalyticsSession {
    private static String sessionId;
    private static boolean paused;
    private static final ArrayList<AnalyticsEvent> queue = new ArrayList<>();

    static {
        resumeSession();
    }

    public static void resetSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void queueEvent(AnalyticsEvent event) {
        synchronized (queue) {
            queue.add(event);
        }
    }

    private static String failedEventsPath() {
        String dir = FileUtils.getDataDirectory();
        return dir == null ? null : dir + "/failed_analytics_events.json";
    }

    // Moves the events of the failed-events file into events and deletes the file
    private static void takeFailed(String path, JSONArray events) {
        String failed = FileUtils.readFile(path, true);
        if (failed != null) {
            FileUtils.delete(path);
            try {
                JSONArray old = new JSONArray(failed);
                for (int i = 0; i < old.length(); i++) {
                    events.put(old.get(i));
                }
            } catch (JSONException e) {
                GalveraLog.warning("Dropping unreadable failed analytics events");
            }
        }
    }

    /**
     * Sends the queued events, with any that failed before, in one request. Events that fail
     * again are kept in the failed-events file for the next flush.
     */
    public static void flushAnalytics() {
        final JSONArray events = new JSONArray();
        final String failedPath = failedEventsPath();
        synchronized (queue) {
            for (AnalyticsEvent event : queue) {
                events.put(event.data);
            }
            queue.clear();
            takeFailed(failedPath, events);
        }
        if (events.length() == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("session", sessionId);
            body.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.request(HttpMethod.POST, ApiLevelCheck.getString("kGalveraAppAPIURLKey") + "analytics/events", body, new JsonObjectListener() {
            @Override
            public final void onSuccess(JSONObject object) {
            }

            @Override
            public final void onError(Exception e) {
                if (failedPath != null) {
                    synchronized (queue) {
                        takeFailed(failedPath, events);
                        FileUtils.writeFile(failedPath, events.toString());
                    }
                }
            }

            @Override
            public final void onProgress(long progress) {
            }
        });
    }

    /**
     * Drops the queued events and any failed ones without sending them.
     */
    public static void clearAnalytics() {
        synchronized (queue) {
            queue.clear();
        }
        FileUtils.delete(failedEventsPath());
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
