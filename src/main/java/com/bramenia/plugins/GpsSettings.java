/*
 * A Cordova plugin that answers the "launch" action by opening the system location-source settings
 * screen and reporting success; any other action returns false, which Cordova treats as unhandled.
 */
package com.bramenia.plugins;

import android.content.Intent;
import android.provider.Settings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GpsSettings extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("launch")) {
	    launchGpsSettings();
	    callbackContext.success();
	    return true;
	} else {
	    return false;
	}
    }

    public void launchGpsSettings() {
	Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	// The activity is started from the application context rather than the Activity, and Android
	// requires NEW_TASK when an activity is started from a non-Activity context.
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	cordova.getActivity().getApplicationContext().startActivity(i);
    }
}
