/*
 * Holds eight string constants and a set of activity names, every one produced by passing text
 * through SensorAvailability.run and then StringTemplate.decrypt, together with a shallow JSON
 * merge. getKeyName maps each of eight DetectedActivity types to its own decoded name and gives
 * any other value the decoded default after the switch.
 */
package com.dorbefen.locationmanager.sensors;

import com.google.android.gms.location.DetectedActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
    /**
     * Each constant is decoded once, during class initialization; run derives its keystream from a
     * frame on the calling stack, so the call site is part of what decides the text.
     */
    public static final String KEY_0 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_1 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_2 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_3 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_4 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_5 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_6 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_7 = StringTemplate.decrypt(SensorAvailability.run(""));

    /**
     * Builds a new object and leaves both inputs unchanged. Keys of object are copied first, then
     * keys of other; put replaces an existing key, so other wins on a clash, e.g. {a:1,b:2} merged
     * with {b:3} gives {a:1,b:3}. Values are shared, not deep-copied.
     */
    public static JSONObject merge(JSONObject object, JSONObject other) throws JSONException {
        JSONObject result = new JSONObject();
        for (JSONObject obj : new JSONObject[] { object, other }) {
            Iterator<String> itr = obj.keys();
            while(itr.hasNext()) {
                String key = itr.next();
                result.put(key, obj.get(key));
            }
        }
        return result;
    }

    public static String getKeyName(int activityType) {
        // Each matching case decodes its string anew on every call rather than reusing a constant.
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE: return StringTemplate.decrypt(SensorAvailability.run(""));
            case DetectedActivity.ON_BICYCLE: return StringTemplate.decrypt(SensorAvailability.run(""));
            case DetectedActivity.ON_FOOT: return StringTemplate.decrypt(SensorAvailability.run(""));
            case DetectedActivity.STILL: return StringTemplate.decrypt(SensorAvailability.run(""));
            case DetectedActivity.UNKNOWN: return StringTemplate.decrypt(SensorAvailability.run(""));
            case DetectedActivity.TILTING: return StringTemplate.decrypt(SensorAvailability.run(""));
            case DetectedActivity.WALKING: return StringTemplate.decrypt(SensorAvailability.run(""));
            case DetectedActivity.RUNNING: return StringTemplate.decrypt(SensorAvailability.run(""));
        }
        // Reached for any type not listed above, such as an unrecognized integer.
        return StringTemplate.decrypt(SensorAvailability.run(""));
    }
}
