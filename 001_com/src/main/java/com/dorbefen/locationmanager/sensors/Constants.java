package com.dorbefen.locationmanager.sensors;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
    final static public String KEY_0 = StringTemplate.decrypt(EncodedStrings.run(""));
    final static public String KEY_1 = StringTemplate.decrypt(EncodedStrings.run(""));
    final static public String KEY_2 = StringTemplate.decrypt(EncodedStrings.run(""));
    final static public String KEY_3 = StringTemplate.decrypt(EncodedStrings.run(""));
    final static public String KEY_4 = StringTemplate.decrypt(EncodedStrings.run(""));
    final static public String KEY_5 = StringTemplate.decrypt(EncodedStrings.run(""));
    final static public String KEY_6 = StringTemplate.decrypt(EncodedStrings.run(""));
    final static public String KEY_7 = StringTemplate.decrypt(EncodedStrings.run(""));
    public static String getKeyName(int i) {
            switch (i) {
                case 0:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                case 1:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                case 2:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                case 3:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                case 4:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                case 5:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                case 7:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                case 8:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
                default:
                    return StringTemplate.decrypt(EncodedStrings.run(""));
            }

    }

    public static JSONObject merge(JSONObject json, JSONObject json1) throws JSONException {
            JSONObject merged = new JSONObject();
            for (JSONObject object : new JSONObject[] {json, json1}) {
                Iterator<String> it = object.keys();
                 while (it.hasNext()) {
                     String key = it.next();
                     merged.put(key, object.get(key));
                 }
            }
            return merged;
    }
}
