/*
 * Keeps a session id and an in-memory queue of events and posts them to the analytics API.
 * flushAnalytics drains the queue into one batch and also resends every batch saved by earlier
 * failures; send writes a batch back to the failed-events file when its POST fails. The queue
 * object's lock guards both the queue and that file's read-modify-write. The activity tracker
 * pauses and resumes the session, and a resume that does not follow a pause deletes the file,
 * dropping stored batches.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.ApiClient.HttpMethod;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.utils.AnalyticsEvent;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsSession {
    private static String sessionId;
    private static boolean paused;
    private static final ArrayList<AnalyticsEvent> queue = new ArrayList<>();

    static {
        // Runs on class load while paused is false, so a session id is created and any
        // failed-events file left from before is deleted.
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

    /**
     * Returns null when there is no data directory.
     */
    private static String failedEventsPath() {
        String dir = FileUtils.getDataDirectory();
        return dir == null ? null : dir + "/failed_analytics_events.json";
    }

    // Takes the batches of the failed-events file, [{"path", "events"}], and deletes the file
    private static JSONArray takeFailed(String path) {
        String failed = FileUtils.readFile(path, true);
        // The file is deleted as soon as it is read, so each stored batch goes to only one flush;
        // send puts it back if it fails again.
        FileUtils.delete(path);
        try {
            return new JSONArray(failed != null ? failed : "[]");
        } catch (JSONException e) {
            GalveraLog.warning("Dropping unreadable failed analytics events");
            return new JSONArray();
        }
    }

    public static void flushAnalytics() {
        flushAnalytics(Config.getString("kGalveraAppAPIURLKey") + "analytics/events");
    }

    /**
     * Sends the queued events to path (an API path or a URL), then each batch that failed before
     * to its own path. Batches that fail are kept in the failed-events file for the next flush.
     */
    public static void flushAnalytics(String path) {
        JSONArray events = new JSONArray();
        JSONArray failed;
        // Taking the queued events and the failed batches under one lock keeps a concurrent
        // onError from adding to the file between its read and its delete.
        synchronized (queue) {
            for (AnalyticsEvent event : queue) {
                events.put(event.data);
            }
            queue.clear();
            failed = takeFailed(failedEventsPath());
        }
        // Example: two queued events and a file holding one batch give two POSTs, one with both
        // events to path and one to the batch's stored path.
        if (events.length() > 0) {
            send(path, events);
        }
        for (int i = 0; i < failed.length(); i++) {
            JSONObject batch = failed.optJSONObject(i);
            if (batch != null && batch.optJSONArray("events") != null) {
                send(batch.optString("path"), batch.optJSONArray("events"));
            }
        }
    }

    private static void send(final String path, final JSONArray events) {
        JSONObject body = new JSONObject();
        // batch keeps the original path so a retry goes to the same endpoint; a resent body
        // carries the session id current at retry time.
        final JSONObject batch = new JSONObject();
        try {
            body.put("session", sessionId);
            body.put("events", events);
            batch.put("path", path);
            batch.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.request(HttpMethod.POST, path, body, new JsonObjectListener() {
            @Override
            public final void onSuccess(JSONObject object) {
            }

            @Override
            public final void onError(Exception e) {
                String failedPath = failedEventsPath();
                synchronized (queue) {
                    // Reads, appends and rewrites the whole file under the lock so two failing
                    // sends cannot overwrite each other's batches.
                    JSONArray failed = takeFailed(failedPath);
                    failed.put(batch);
                    FileUtils.writeFile(failedPath, failed.toString());
                }
            }

            @Override
            public final void onProgress(long progress) {
            }
        });
    }

    public static void clearAnalytics() {
        flushAnalytics();
    }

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
        paused = false;
    }

    public static void pauseSession() {
        paused = true;
    }

    /**
     * Clearing paused means the next resumeSession deletes the failed-events file.
     */
    public static void endSession() {
        paused = false;
    }

    public static final class SessionState {
        public static final int ENABLED = 1;
        public static final int DISABLED = 2;
    }
}
