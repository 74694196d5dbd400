/*
 * Holds the A/B test assignments of one identity in static maps and reports selections and
 * conversions to the API. initialize stores the identity and, on its first call, loads the tests
 * with a GET. The load fills alternatives and converted, then calls each registered listener.
 * getVariant answers from variantCache and otherwise asks selectVariant, which returns the loaded
 * alternative or "control" and posts the selection. recordConversion marks a test converted and
 * posts a conversion, and both kinds of POST retry every five seconds on error.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.ApiClient.HttpMethod;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.utils.AnalyticsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class ABTests {
    /**
     * Test id to the alternative loaded from the server; a key here is what makes a test eligible
     * for posting a selection or a conversion.
     */
    private static HashMap<String, String> alternatives = new HashMap<>();
    /**
     * Test id to whether the identity has already converted; only loadTests adds keys, together
     * with alternatives, so every key in alternatives also has an entry here.
     */
    private static HashMap<String, Boolean> converted = new HashMap<>();
    /**
     * Never cleared, so a variant asked for before loadTests finishes stays "control" for that
     * test even after the real alternative arrives.
     */
    private static HashMap<String, String> variantCache = new HashMap<>();
    private static ArrayList<ABTestListener> listeners = new ArrayList<>();
    private static String identity;
    private static boolean loaded = false;
    private static int tickCount = 0;

    /**
     * Computes each test's variant once; later calls return the cached value and post no further
     * selection.
     */
    public static String getVariant(String testId) {
        if (!variantCache.containsKey(testId)) {
            variantCache.put(testId, selectVariant(testId));
        }
        return variantCache.get(testId);
    }

    /**
     * Example: after loading {"t1": {"alternative": "B", "converted": false}}, selectVariant("t1")
     * returns "B" and posts the selection, while an unknown id returns "control" and posts
     * nothing. Being public, a direct call skips the cache and posts again.
     */
    public static String selectVariant(String testId) {
        String variant = "control";
        if (alternatives.containsKey(testId)) {
            variant = alternatives.get(testId);
            if (!isConverted(testId)) {
                postSelection(testId, variant);
                AnalyticsEvent event = new AnalyticsEvent();
                event.put("eventType", "selection");
                event.put("identity", identity);
                event.put("testId", testId);
                event.put("alternative", variant);
                AnalyticsSession.flushAnalytics();
            }
        }
        return variant;
    }

    public static void addListener(ABTestListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the live map, not a copy, so callers see later loads and any change they make alters
     * selection.
     */
    public static HashMap<String, String> getAlternatives() {
        return alternatives;
    }

    public static void removeListener(ABTestListener listener) {
        listeners.remove(listener);
    }

    /* package-private */
    static void postSelection(final String testId, final String variant) {
        // The test id is formatted into the path unencoded.
        String endpoint = Config.getString("kGalveraAppAPIURLKey") + String.format(
                "abtest/tests/%s/selections",
                testId);
        JSONObject payload = new JSONObject();
        try {
            payload.put("identity", identity);
            payload.put("selection", variant);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.request(HttpMethod.POST, endpoint, payload, new JsonObjectListener() {
            @Override
            public final void onSuccess(JSONObject object) {
            }

            @Override
            public final void onError(Exception e) {
                // Retry after five seconds
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        // Each failure schedules another attempt with no limit; its Timer thread
                        // ends once the attempt is made.
                        timer.cancel();
                        postSelection(testId, variant);
                    }
                }, 5000);
            }

            @Override
            public final void onProgress(long progress) {
            }
        });
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Only the first call for a loaded, unconverted test does anything: the flag is set before
     * posting, so repeats return early even while the POST is still retrying.
     */
    public static void recordConversion(String testId) {
        if (alternatives.containsKey(testId) && !isConverted(testId)) {
            converted.put(testId, true);
            postConversion(testId);
            AnalyticsEvent event = new AnalyticsEvent();
            event.put("eventType", "conversion");
            event.put("identity", identity);
            event.put("testId", testId);
            AnalyticsSession.flushAnalytics();
        }
    }

    /**
     * Unknown test ids count as converted, which stops any post for them; both callers check
     * alternatives first, where converted always has a matching key.
     */
    private static boolean isConverted(String testId) {
        if (converted.containsKey(testId)) {
            return converted.get(testId);
        }
        return true;
    }

    /**
     * identity is replaced on every call. The loadTests event and the test load only happen on the
     * first call, because loaded is never reset.
     */
    public static void initialize(String id) {
        identity = id;
        if (!loaded) {
            loaded = true;
            AnalyticsEvent event = new AnalyticsEvent();
            event.put("eventType", "loadTests");
            event.put("identity", identity);
            AnalyticsSession.flushAnalytics();
            loadTests();
        }
    }

    /**
     * Fetches the selections of this identity, {"<testId>": {"alternative": .., "converted": ..}},
     * then tells the listeners.
     */
    private static void loadTests() {
        // identity is appended to the query unencoded.
        String endpoint = Config.getString("kGalveraAppAPIURLKey") + "abtest/tests?identity=" + identity;
        ApiClient.request(HttpMethod.GET, endpoint, (JSONObject) null, new JsonObjectListener() {
            @Override
            public final void onSuccess(JSONObject object) {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String testId = keys.next();
                    JSONObject test = object.optJSONObject(testId);
                    if (test != null) {
                        // Entries that are not JSON objects are skipped; a missing alternative
                        // becomes "control" and a missing converted flag becomes false.
                        alternatives.put(testId, test.optString("alternative", "control"));
                        converted.put(testId, test.optBoolean("converted", false));
                    }
                }
                // Iterates over a copy so a listener can add or remove listeners from inside
                // onTestsLoaded.
                for (ABTestListener listener : new ArrayList<>(listeners)) {
                    listener.onTestsLoaded();
                }
            }

            @Override
            public final void onError(Exception e) {
                // Listeners are not called on failure, and because loaded is already true,
                // initialize will not try the load again.
                GalveraLog.warning("Could not load A/B tests: " + e.getMessage());
            }

            @Override
            public final void onProgress(long progress) {
            }
        });
    }

    private static void postConversion(String testId) {
        String endpoint = Config.getString("kGalveraAppAPIURLKey") + String.format(
                "abtest/tests/%s/conversions",
                testId);
        JSONObject payload = new JSONObject();
        try {
            payload.put("identity", identity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.request(HttpMethod.POST, endpoint, payload, new JsonObjectListener() {
            @Override
            public final void onSuccess(JSONObject object) {
            }

            @Override
            public final void onError(Exception e) {
                // Retry after five seconds
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        // cancel ends this Timer's thread after its single run; a new failure
                        // creates a fresh Timer.
                        timer.cancel();
                        postConversion(testId);
                    }
                }, 5000);
            }

            @Override
            public final void onProgress(long progress) {
            }
        });
    }
}
