/*
 * Holds the SDK's cached server settings, a failsafe launch counter and a cache of native package
 * and graphics values, all in static fields backed by JSON files under the cache path.
 * loadSettings, loadFailsafe and loadNativeCache fill that state from disk, and saveSettings,
 * saveFailsafeLaunches and onKeyChanged write it back. isRecordingEnabled reads the cached
 * settings. It drops them when the build value or the OS release no longer match, and holds
 * recording back in failsafe mode. Listeners in listeners hear every notification, while
 * deferredListeners is emptied after each one.
 */
package com.galvera.Galvera.communication;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvera.Galvera.GalveraUtils;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.SignatureCheck;
import com.galvera.Galvera.device.GalveraLog;

public final class GalveraSettings implements GalveraNativeBridge.KeyChangeListener {
    /**
     * Persistent listeners. addListener does not check for duplicates, so a listener added twice
     * is called twice per event.
     */
    static ArrayList<SettingsListener> listeners = new ArrayList();
    /**
     * One-shot listeners: each notify method calls them after the persistent ones and then empties
     * the list.
     */
    static ArrayList<SettingsListener> deferredListeners = new ArrayList();
    /**
     * Set by loadSettings before it parses and by markSettingsLoaded.
     */
    static boolean settingsLoaded = false;
    /**
     * Replaced as a whole by loadSettings. Every typed getter reads it, so while it is still empty
     * they all return their defaults.
     */
    static JSONObject settings = new JSONObject();
    /**
     * Counter store keyed by the build value "1600". getFailsafeInt reads it, and it is rewritten
     * in full to failsafe.json.
     */
    static JSONObject failsafe = new JSONObject();
    private static JSONObject tempSettings = new JSONObject();
    /**
     * In-memory counter checked by isRecordingEnabled, which also sets it back to 0 after an OS
     * upgrade.
     */
    static int failsafeLaunches = 0;
    static int counter = 0;
    /**
     * Thread started by start; clearWorker sets it back to null.
     */
    static Thread worker = null;
    /**
     * Created on the first onKeyChanged call and filled with native values until EGL_EXTENSIONS
     * triggers the write to cache.json.
     */
    private static HashMap<String, Object> nativeValues = null;
    /**
     * Keys copied between the native bridge and cache.json, and added to collectDeviceInfo's
     * result.
     */
    private static String[] nativeKeys = new String[]{"package_name", "GL_VENDOR", "GL_VERSION", "GL_EXTENSIONS", "EGL_VENDOR", "EGL_VERSION", "EGL_CLIENT_APIS", "EGL_EXTENSIONS"};

    /**
     * Reads the persisted count stored under key "1600" in the failsafe JSON, not the
     * failsafeLaunches field. Returns 0 when the key is absent or not an integer.
     */
    public static int getFailsafeLaunches() {
        return getFailsafeInt(String.valueOf(1600));
    }

    /**
     * onSettingsReady fires after a successful loadSettings; the other two callbacks come only
     * through their notify methods.
     */
    public static interface SettingsListener {
        public void onSettingsReady();

        public void onNativeValuesChanged(String[] values);

        public void onSettingsCleared();
    }

    private GalveraSettings() {
    }

    GalveraSettings(byte ignored) {
        this();
    }

    /**
     * Returns defaultValue both when the key is missing and when its value can't be read as an
     * int, so callers cannot tell the two apart.
     */
    private static int getIntSetting(String key, int defaultValue) {
        if (settings.has(key)) {
            try {
                return settings.getInt(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static String getStringSetting(String key, String defaultValue) {
        if (settings.has(key)) {
            try {
                return settings.getString(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * False covers a missing key and a value that is not a boolean alike.
     */
    private static boolean getBooleanSetting(String key) {
        if (settings.has(key)) {
            try {
                return settings.getBoolean(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Null when the key is missing or holds no JSON object, so callers must check for null.
     */
    private static JSONObject getObjectSetting(String key) {
        if (settings.has(key)) {
            try {
                return settings.getJSONObject(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Same lookup against the failsafe object, with 0 as the default.
     */
    private static int getFailsafeInt(String key) {
        if (failsafe.has(key)) {
            try {
                return failsafe.getInt(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Builds a map of Android build properties under their ro.* property names, plus the debug,
     * build, signed and bypassBlacklist entries, and converts it with GalveraUtils.toJsonValue.
     * The cast relies on that conversion turning a Map into a JSONObject.
     */
    static JSONObject collectDeviceInfo() {
        Map map = new HashMap();
        map.put("debug", true);
        map.put("ro.bootloader", Build.BOOTLOADER);
        map.put("ro.build.date.utc", Build.TIME);
        map.put("ro.build.display.id", Build.DISPLAY);
        map.put("ro.build.fingerprint", Build.FINGERPRINT);
        map.put("ro.build.host", Build.HOST);
        map.put("ro.build.id", Build.ID);
        map.put("ro.build.tags", Build.TAGS);
        map.put("ro.build.type", Build.TYPE);
        map.put("ro.build.user", Build.USER);
        map.put("ro.build.version.codename", Build.VERSION.CODENAME);
        map.put("ro.build.version.incremental", Build.VERSION.INCREMENTAL);
        map.put("ro.build.version.release", Build.VERSION.RELEASE);
        map.put("ro.build.version.sdk", Build.VERSION.SDK_INT);
        map.put("ro.hardware", Build.HARDWARE);
        map.put("ro.product.board", Build.BOARD);
        map.put("ro.product.brand", Build.BRAND);
        map.put("ro.product.cpu.abi", Build.CPU_ABI);
        map.put("ro.product.cpu.abi2", Build.CPU_ABI2);
        map.put("ro.product.device", Build.DEVICE);
        map.put("ro.product.manufacturer", Build.MANUFACTURER);
        map.put("ro.product.model", Build.MODEL);
        map.put("ro.product.name", Build.PRODUCT);
        map.put("build", String.valueOf(1600));
        map.put("signed", SignatureCheck.isSigned());
        map.put("bypassBlacklist", false);
        StringBuilder stringBuilder = new StringBuilder("SIGNED: ");
        stringBuilder.append(SignatureCheck.isSigned());
        JSONObject data = (JSONObject)GalveraUtils.toJsonValue(map);
        Map<String, Object> pairs = GalveraNativeBridge.getMap();
        // Each encoder value must be the text of a JSON array. One that fails to parse throws
        // JSONException, and that key is left out while the loop goes on.
        String[] encoderKeys = new String[]{"encoder-avc", "encoder-mpeg4", "encoder-aac"};
        for (int i = 0; i < 3; ++i) {
            String key;
            try {
                key = encoderKeys[i];
                if (!pairs.containsKey(key)) continue;
                data.put(key, new JSONArray((String)pairs.get(key)));
                continue;
            }
            catch (JSONException e) {
                continue;
            }
        }
        // Native values are converted the same way as the map; keys missing from the bridge are
        // skipped.
        for (String k : nativeKeys) {
            try {
                if (!pairs.containsKey(k)) continue;
                data.put(k, GalveraUtils.toJsonValue(pairs.get(k)));
                continue;
            }
            catch (JSONException e) {}
        }
        StringBuilder sentLog = new StringBuilder("DATA_SENT:  ");
        sentLog.append(data.toString());
        return data;
    }

    /**
     * Starts from recording-enabled and turns it off when the cached build or OS release differs
     * from the running one. Missing cached values default to the running ones, so they never count
     * as a change. Example: cached build 1500 with recording-enabled true logs the change, deletes
     * success.json and returns false.
     */
    public static boolean isRecordingEnabled() {
        boolean enabled = getBooleanSetting("recording-enabled");
        int currentBuild = Integer.parseInt("1600");
        int cachedBuild = getIntSetting("build", currentBuild);
        boolean result = false;
        if (enabled && cachedBuild != currentBuild) {
            StringBuilder stringBuilder = new StringBuilder("SDK version changed (");
            stringBuilder.append(cachedBuild);
            stringBuilder.append("/");
            stringBuilder.append(currentBuild);
            stringBuilder.append("), ignoring cached settings");
            GalveraLog.info(stringBuilder.toString());
            if (FileUtils.exists(GalveraSettings.successPath())) {
                FileUtils.delete(GalveraSettings.successPath());
            }
            enabled = false;
        }
        // An OS upgrade also zeroes the stored and in-memory failsafe counters, so the next launch
        // starts clean.
        String release = Build.VERSION.RELEASE;
        String cachedRelease = getStringSetting("ro.build.version.release", release);
        if (enabled && !cachedRelease.equals(release)) {
            StringBuilder stringBuilder = new StringBuilder("Android OS upgraded (");
            stringBuilder.append(cachedRelease);
            stringBuilder.append("/");
            stringBuilder.append(release);
            stringBuilder.append("), ignoring cached settings");
            GalveraLog.info(stringBuilder.toString());
            GalveraSettings.saveFailsafeLaunches(0);
            failsafeLaunches = 0;
            enabled = false;
        }
        // Deletes success.json on any release change, even when recording was already off.
        if (!cachedRelease.equals(release) && FileUtils.exists(GalveraSettings.successPath())) {
            FileUtils.delete(GalveraSettings.successPath());
        }
        // Failsafe mode applies when the release is unchanged, success.json is absent, recording
        // is enabled and failsafeLaunches is above 0 (for example 2). It returns false and only
        // logs. Every other case returns the value of enabled.
        if (cachedRelease.equals(release) && !FileUtils.exists(GalveraSettings.successPath()) && enabled && failsafeLaunches > 0) {
            GalveraLog.info("Galvera failsafe mode enabled, limited functionality enabled to avoid potential crashes");
        } else {
            result = enabled;
        }
        return result;
    }

    /**
     * The success.json written here, for example "SDK_INT:30", keeps later isRecordingEnabled
     * calls out of failsafe mode until it is deleted.
     */
    public static void writeSuccessFile() {
        FileUtils.writeFile(GalveraSettings.successPath(), "SDK_INT:" + Integer.toString(Build.VERSION.SDK_INT));
    }

    public static void addListener(SettingsListener settingsListener) {
        listeners.add(settingsListener);
    }

    /**
     * Persistent listeners are called first, then the one-shot ones, which are dropped afterwards.
     */
    static void notifyNativeValuesChanged(String[] values) {
        for (SettingsListener settingsListener : listeners) {
            settingsListener.onNativeValuesChanged(values);
        }
        for (SettingsListener settingsListener : deferredListeners) {
            settingsListener.onNativeValuesChanged(values);
        }
        deferredListeners.clear();
    }

    /**
     * Only the presence of settings.json.disable under the root path, not the cache path, counts;
     * its content is never read.
     */
    public static boolean isDisabled() {
        return FileUtils.exists(FileUtils.getRootPath() + "/settings.json.disable");
    }

    /**
     * Feeds cached native values into GalveraNativeBridge. A missing or unparseable cache.json
     * does nothing. A key whose setObject throws is skipped, and the others are still applied.
     */
    public static void loadNativeCache() {
        if (!FileUtils.exists(GalveraSettings.cachePath())) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(FileUtils.readFile(GalveraSettings.cachePath(), false));
        }
        catch (Exception e) {}
        if (jsonObject != null) {
            String[] keys = nativeKeys;
            int count = keys.length;
            for (int i = 0; i < count; ++i) {
                String key = keys[i];
                if (jsonObject.has(key)) {
                    try {
                        GalveraNativeBridge.setObject(key, jsonObject.get(key));
                    }
                    catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Runs CommunicationInitTask on a new thread; each call replaces the reference in worker.
     */
    public static void start() {
        (worker = new Thread(new CommunicationInitTask())).start();
    }

    public static JSONObject getObject(String key) {
        return getObjectSetting(key);
    }

    /**
     * Splits the "debug" string on newlines and logs each line under the tag GalveraServer. A
     * missing value leaves debug empty and logs nothing.
     */
    private static void logServerDebug(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String debug = "";
        try {
            debug = jsonObject.getString("debug");
        }
        catch (JSONException e) {}
        if (debug.length() > 0) {
            String[] debugArray = debug.split("\\n");
            for (String line : debugArray) {
                Log.d("GalveraServer", line);
            }
        }
    }

    // The failsafe counter is stored under the SDK build number; 0 resets it, any other value is added.
    public static void saveFailsafeLaunches(int launches) {
        try {
            int stored = getFailsafeInt("1600");
            // Example: a stored 2 with launches 1 writes 3, while launches 0 writes 0 whatever was
            // stored. All errors, including write failures, are swallowed.
            int value = launches != 0 ? launches + stored : launches;
            try {
                failsafe.put("1600", (Object)value);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            FileUtils.writeFile(GalveraSettings.failsafePath(), failsafe.toString());
        }
        catch (Exception e) {
        }
    }

    static void showServerDebug(JSONObject jsonObject) {
        GalveraSettings.logServerDebug(jsonObject);
    }

    /**
     * Plain concatenation, so the configured base URL must end with a slash for the path to come
     * out right.
     */
    static String getSettingsUrl() {
        return Config.getString("kGalveraAPIURLKey") + "android/settings";
    }

    /**
     * Always returns true.
     */
    static boolean markSettingsLoaded() {
        settingsLoaded = true;
        return true;
    }

    /**
     * Written in the form loadSettings reads back.
     */
    static void saveSettings() {
        FileUtils.writeFile(GalveraSettings.settingsPath(), settings.toString());
    }

    static void notifySettingsCleared() {
        for (SettingsListener settingsListener : listeners) {
            settingsListener.onSettingsCleared();
        }
        for (SettingsListener settingsListener : deferredListeners) {
            settingsListener.onSettingsCleared();
        }
        deferredListeners.clear();
    }

    /**
     * Can be called from the worker thread; MainThreadCallback runs later on the main looper.
     */
    static void postToMainThread() {
        new Handler(Looper.getMainLooper()).post(new MainThreadCallback());
    }

    /**
     * A missing file or bad JSON leaves the current failsafe object unchanged.
     */
    static void loadFailsafe() {
        String content = FileUtils.readFile(GalveraSettings.failsafePath(), true);
        if (content != null) {
            try {
                failsafe = new JSONObject(content);
                return;
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * prepareFile runs before the read. settingsLoaded is set before parsing, so it stays true
     * even when the content is not valid JSON. Listeners hear onSettingsReady only after a
     * successful parse, on the calling thread.
     */
    static void loadSettings() {
        String path = GalveraSettings.settingsPath();
        FileUtils.prepareFile(path);
        String content = FileUtils.readFile(path, true);
        if (content != null) {
            try {
                settingsLoaded = true;
                GalveraSettings.logServerDebug(settings = new JSONObject(content));
                GalveraSettings.notifySettingsReady();
                return;
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Clears worker and always returns null.
     */
    static Thread clearWorker() {
        worker = null;
        return null;
    }

    static void notifySettingsReady() {
        for (SettingsListener settingsListener : listeners) {
            settingsListener.onSettingsReady();
        }
        for (SettingsListener settingsListener : deferredListeners) {
            settingsListener.onSettingsReady();
        }
        deferredListeners.clear();
    }

    /**
     * The settings, cache, failsafe and success files all live directly under
     * FileUtils.getCachePath().
     */
    static String settingsPath() {
        return String.valueOf(FileUtils.getCachePath()) + "/settings.json";
    }

    private static String cachePath() {
        return String.valueOf(FileUtils.getCachePath()) + "/cache.json";
    }

    static String failsafePath() {
        return String.valueOf(FileUtils.getCachePath()) + "/failsafe.json";
    }

    private static String successPath() {
        return String.valueOf(FileUtils.getCachePath()) + "/success.json";
    }

    /**
     * Linear scan over nativeKeys with exact string matching; null entries are skipped.
     */
    private static boolean isNativeKey(String key) {
        int count = nativeKeys.length;
        for (int i = 0; i < count; ++i) {
            String nativeKey = nativeKeys[i];
            if (nativeKey == null || !nativeKey.equals(key)) continue;
            return true;
        }
        return false;
    }

    /**
     * Collects native values as the bridge reports them and persists them once the set is
     * complete.
     */
    @Override
    public final void onKeyChanged(String key, Object value) {
        if (GalveraSettings.nativeValues == null) {
            GalveraSettings.nativeValues = new HashMap();
        }
        // The "failsafe" value must be a Boolean because it is cast; true resets the stored
        // counter to 0.
        if (key != null && key.equals("failsafe") && ((Boolean)value).booleanValue()) {
            GalveraSettings.saveFailsafeLaunches(0);
        }
        // For a key not yet recorded, package_name is refreshed from the bridge, so it lands in
        // the cache even without its own callback.
        if (GalveraSettings.isNativeKey("package_name") && GalveraSettings.nativeValues != null && !GalveraSettings.nativeValues.containsKey(key)) {
            String packageName = GalveraNativeBridge.getString("package_name", "");
            if (packageName != null && packageName.length() > 0) {
                GalveraSettings.nativeValues.put("package_name", packageName);
            }
        }
        if (key != null && GalveraSettings.isNativeKey(key) && GalveraSettings.nativeValues != null) {
            GalveraSettings.nativeValues.put(key, value);
            // The last native key completes the set, so the cache is written then.
            if (key.equals("EGL_EXTENSIONS")) {
                FileUtils.exists(GalveraSettings.cachePath());
                JSONObject cacheObject = null;
                try {
                    // Built from every value collected so far, for example package_name and the GL
                    // and EGL entries that arrived before EGL_EXTENSIONS.
                    cacheObject = new JSONObject(nativeValues);
                }
                catch (Exception e) {}
                String cacheContent;
                // Only a non-empty serialization is written, and it replaces the whole cache.json.
                if (cacheObject != null && (cacheContent = cacheObject.toString()) != null && cacheContent.length() > 0) {
                    FileUtils.writeFile(GalveraSettings.cachePath(), cacheContent);
                }
            }
        }
    }
}
