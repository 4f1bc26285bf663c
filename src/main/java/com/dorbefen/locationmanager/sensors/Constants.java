package com.dorbefen.locationmanager.sensors;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
    public static final String KEY_0 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_1 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_2 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_3 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_4 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_5 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_6 = StringTemplate.decrypt(SensorAvailability.run(""));
    public static final String KEY_7 = StringTemplate.decrypt(SensorAvailability.run(""));

    public static JSONObject merge(JSONObject object, JSONObject other) throws JSONException {
        JSONObject result = new JSONObject();
        for (JSONObject obj : new JSONObject[] { object, other }) {
            Iterator itr = obj.keys();
            while(itr.hasNext()) {
                String key = (String) itr.next();
                result.put(key, obj.get(key));
            }
        }
        return result;
    }

    public static String getKeyName(int keyIndex) {
        switch (keyIndex) {
            case 0: return StringTemplate.decrypt(SensorAvailability.run(""));
            case 1: return StringTemplate.decrypt(SensorAvailability.run(""));
            case 2: return StringTemplate.decrypt(SensorAvailability.run(""));
            case 3: return StringTemplate.decrypt(SensorAvailability.run(""));
            case 4: return StringTemplate.decrypt(SensorAvailability.run(""));
            case 5: return StringTemplate.decrypt(SensorAvailability.run(""));
            case 7: return StringTemplate.decrypt(SensorAvailability.run(""));
            case 8: return StringTemplate.decrypt(SensorAvailability.run(""));
        }
        return StringTemplate.decrypt(SensorAvailability.run(""));
    }
}
