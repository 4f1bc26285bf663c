/*
 * Holds the library's settings in memory, each with a default fixed in the static block, and
 * mirrors them to the app's private shared preferences. load reads each stored value over its
 * default, getters return the in-memory value cast to the type its key was defined with, and set
 * changes the in-memory value first and then the stored one once load has run. Before load, a
 * change made by set lives only in memory, and a later load replaces it if that key is stored. The
 * changed set records which key the most recent set call altered.
 */
package com.dorbefen.locationmanager.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.dorbefen.locationmanager.logger.TSLog;
import com.google.android.gms.location.DetectedActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The library's configuration: one {@link Setting} per key, kept in the app's shared preferences.
 * Setting types used here: TYPE_0 boolean, TYPE_1 int, TYPE_2 float, TYPE_3 String, TYPE_4
 * JSON object, TYPE_5 JSON array.
 */
public class Settings {
    private static final String PREFERENCES = "com.dorbefen.locationmanager.settings";
    /**
     * A linked map, so print lists settings in definition order; calling define again with a key
     * already present would replace its Setting but keep its first position.
     */
    private static final Map<String, Setting> settings = new LinkedHashMap<>();
    /**
     * Holds at most one key, because set clears it before adding, so it reflects only the latest
     * set call.
     */
    private static final Set<String> changed = new HashSet<>();
    /**
     * Null until load runs; isLoaded and set both test it.
     */
    private static SharedPreferences preferences = null;

    static {
        // Each default's boxed Java type must match the cast in its getter: stationaryRadius is
        // defined with 25f, so it boxes to Float, while a plain 25 would box to Integer and
        // getStationaryRadius would throw ClassCastException.
        define("enabled", Setting.TYPE_0, false);
        define("isMoving", Setting.TYPE_0, false);
        define("schedulerEnabled", Setting.TYPE_0, false);
        define("schedule", Setting.TYPE_5, new JSONArray());
        define("stopOnTerminate", Setting.TYPE_0, true);
        define("startOnBoot", Setting.TYPE_0, false);
        define("foregroundService", Setting.TYPE_0, false);
        define("stopAfterElapsedMinutes", Setting.TYPE_1, 0);
        define("stopTimeout", Setting.TYPE_1, 5);
        define("stopOnStationary", Setting.TYPE_0, false);
        define("stationaryRadius", Setting.TYPE_2, 25f);
        define("heartbeatInterval", Setting.TYPE_1, 0);
        define("triggerActivities", Setting.TYPE_5, new JSONArray()
                .put(DetectedActivity.IN_VEHICLE).put(DetectedActivity.ON_BICYCLE).put(DetectedActivity.ON_FOOT)
                .put(DetectedActivity.RUNNING).put(DetectedActivity.WALKING));
        define("disableStopDetection", Setting.TYPE_0, false);
        define("debug", Setting.TYPE_0, false);
        define("minimumActivityRecognitionConfidence", Setting.TYPE_1, 75);
        define("notificationTitle", Setting.TYPE_3, "");
        define("notificationText", Setting.TYPE_3, "Location service activated");
        define("notificationColor", Setting.TYPE_3, "");
        define("notificationLargeIcon", Setting.TYPE_3, "");
        define("notificationSmallIcon", Setting.TYPE_3, "");
        define("geofenceProximityRadius", Setting.TYPE_1, 1000);
        define("geofenceInitialTriggerEntry", Setting.TYPE_0, true);
        define("url", Setting.TYPE_3, "");
        define("autoSync", Setting.TYPE_0, true);
        define("batchSync", Setting.TYPE_0, false);
        define("maxBatchSize", Setting.TYPE_1, -1);
        define("httpRootProperty", Setting.TYPE_3, "location");
        define("params", Setting.TYPE_4, new JSONObject());
        define("headers", Setting.TYPE_4, new JSONObject());
        // Stores Volley's integer constant for POST, not the text "POST", so this is an int
        // setting.
        define("httpMethod", Setting.TYPE_1, Request.Method.POST);
        define("httpTimeout", Setting.TYPE_1, 60000);
        define("locationsOrderDirection", Setting.TYPE_3, "ASC");
        define("maxRecordsToPersist", Setting.TYPE_1, -1);
    }

    private static void define(String key, int type, Object value) {
        settings.put(key, new Setting(key, type, value));
    }

    /** Reads every stored value over its default. */
    public static synchronized void load(Context context) {
        // Opened in private mode under one fixed file name, so every load reads the same store.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (Setting setting : settings.values()) {
            // A key that was never stored keeps its current value, which is the default unless set
            // or an earlier load changed it.
            if (!preferences.contains(setting.key)) {
                continue;
            }
            try {
                // The read must match the defined type: a key stored as text but defined as int
                // makes getInt throw ClassCastException, which is caught and logged below.
                switch (setting.type) {
                    case Setting.TYPE_0: setting.setCurrentValue(preferences.getBoolean(setting.key, false)); break;
                    case Setting.TYPE_1: setting.setCurrentValue(preferences.getInt(setting.key, 0)); break;
                    case Setting.TYPE_2: setting.setCurrentValue(preferences.getFloat(setting.key, 0f)); break;
                    case Setting.TYPE_3: setting.setCurrentValue(preferences.getString(setting.key, "")); break;
                    case Setting.TYPE_4: setting.setCurrentValue(new JSONObject(preferences.getString(setting.key, "{}"))); break;
                    // Every other type, TYPE_5 included, is read as text and parsed as a JSON
                    // array.
                    default: setting.setCurrentValue(new JSONArray(preferences.getString(setting.key, "[]"))); break;
                }
            } catch (JSONException | ClassCastException e) {
                TSLog.logger.error(TSLog.error(setting.key + ": " + e.getMessage()));
            }
        }
    }

    public static synchronized boolean isLoaded() {
        return preferences != null;
    }

    /** Whether the configuration can be read: loads it first when needed. */
    public static boolean isValid(Context context) {
        // Loads only the first time; later calls find preferences already set and do not read
        // storage again.
        if (!isLoaded()) {
            load(context);
        }
        return isLoaded();
    }

    public static void print() {
        // One header, then one boxed row per setting in definition order; JSON values print
        // through their toString.
        StringBuilder sb = new StringBuilder(TSLog.header("Settings"));
        for (Setting setting : settings.values()) {
            sb.append(TSLog.boxRow(setting.key + ": " + setting.getCurrentValue()));
        }
        TSLog.logger.info(sb.toString());
    }

    /** Whether the last change of the configuration changed this key. */
    public static synchronized boolean changed(String key) {
        return changed.contains(key);
    }

    private static synchronized Object get(String key) {
        // An unknown key has no entry, so getCurrentValue is called on null and throws
        // NullPointerException.
        return settings.get(key).getCurrentValue();
    }

    private static synchronized void set(String key, boolean value) {
        Setting setting = settings.get(key);
        // Cleared first, so after this call changed holds this key only if its value differed, and
        // is empty otherwise.
        changed.clear();
        // Compares by equals with the boxed argument: if the current value is false and value is
        // true, the key is added; if value is false again, changed stays empty.
        if (!setting.getCurrentValue().equals(value)) {
            changed.add(key);
        }
        setting.setCurrentValue(value);
        // Before load there is no store, so the change stays in memory only; apply queues the
        // write without waiting for it to reach disk.
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Each getter's cast must match the type its key was defined with; a mismatch throws
     * ClassCastException at the call.
     */
    public static boolean getEnabled() { return (Boolean) get("enabled"); }

    /**
     * Every public setter here is boolean and goes through set, so all other settings change only
     * through load.
     */
    public static void setEnabled(boolean enabled) { set("enabled", enabled); }

    public static boolean getIsMoving() { return (Boolean) get("isMoving"); }

    public static void setIsMoving(boolean isMoving) { set("isMoving", isMoving); }

    public static boolean getSchedulerEnabled() { return (Boolean) get("schedulerEnabled"); }

    public static void setSchedulerEnabled(boolean enabled) { set("schedulerEnabled", enabled); }

    public static JSONArray getSchedule() { return (JSONArray) get("schedule"); }

    public static boolean getStopOnTerminate() { return (Boolean) get("stopOnTerminate"); }

    public static boolean getStartOnBoot() { return (Boolean) get("startOnBoot"); }

    public static boolean getForegroundService() { return (Boolean) get("foregroundService"); }

    public static int getStopAfterElapsedMinutes() { return (Integer) get("stopAfterElapsedMinutes"); }

    public static int getStopTimeout() { return (Integer) get("stopTimeout"); }

    public static boolean getStopOnStationary() { return (Boolean) get("stopOnStationary"); }

    public static float getStationaryRadius() { return (Float) get("stationaryRadius"); }

    public static int getHeartbeatInterval() { return (Integer) get("heartbeatInterval"); }

    /**
     * Builds a new list on each call, so editing the list leaves the stored array untouched;
     * optInt turns an entry that is neither a number nor numeric text into 0.
     */
    public static Collection<Integer> getTriggerActivities() {
        JSONArray types = (JSONArray) get("triggerActivities");
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            result.add(types.optInt(i));
        }
        return result;
    }

    public static boolean getDisableStopDetection() { return (Boolean) get("disableStopDetection"); }

    public static boolean getDebug() { return (Boolean) get("debug"); }

    public static int getMinimumActivityRecognitionConfidence() { return (Integer) get("minimumActivityRecognitionConfidence"); }

    public static String getNotificationTitle() { return (String) get("notificationTitle"); }

    public static String getNotificationText() { return (String) get("notificationText"); }

    public static String getNotificationColor() { return (String) get("notificationColor"); }

    public static String getNotificationLargeIcon() { return (String) get("notificationLargeIcon"); }

    public static String getNotificationSmallIcon() { return (String) get("notificationSmallIcon"); }

    public static int getGeofenceProximityRadius() { return (Integer) get("geofenceProximityRadius"); }

    public static boolean getGeofenceInitialTriggerEntry() { return (Boolean) get("geofenceInitialTriggerEntry"); }

    public static String getUrl() { return (String) get("url"); }

    public static boolean getAutoSync() { return (Boolean) get("autoSync"); }

    public static boolean getBatchSync() { return (Boolean) get("batchSync"); }

    public static int getMaxBatchSize() { return (Integer) get("maxBatchSize"); }

    public static String getHttpRootProperty() { return (String) get("httpRootProperty"); }

    public static JSONObject getParams() { return (JSONObject) get("params"); }

    public static JSONObject getHeaders() { return (JSONObject) get("headers"); }

    /**
     * Returns the stored Volley method constant, which is POST by default.
     */
    public static int getHttpMethod() { return (Integer) get("httpMethod"); }

    public static int getHttpTimeout() { return (Integer) get("httpTimeout"); }

    public static String getLocationsOrderDirection() { return (String) get("locationsOrderDirection"); }

    public static int getMaxRecordsToPersist() { return (Integer) get("maxRecordsToPersist"); }
}
