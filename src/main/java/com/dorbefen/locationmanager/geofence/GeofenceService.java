/*
 * Handles geofence transitions delivered through the PendingIntent that GeofenceManager registers,
 * one intent at a time on the IntentService worker thread. It logs the triggering identifiers and
 * adds a marker and battery readings to the triggering location's extras. Enter, exit and dwell
 * events are then posted on the default EventBus.
 */
package com.dorbefen.locationmanager.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GeofenceService extends IntentService {
    private static final String tag = TSGeofence.g(TSGeofence.d(""));
    public GeofenceService() {
        super(TSGeofence.g(TSGeofence.d("")));
    }

    /**
     * IntentService itself (and thus this class) runs in background (worker) Thread:  no need to create an AsyncTask.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An event with an error is logged with its code and never posted.
        if (event.hasError()) {
            TSLog.logger.warn(TSLog.warn(TSGeofence.g(TSGeofence.d("")) + event.getErrorCode()));
            return;
        }
        int transition = event.getGeofenceTransition();
        // Default for transition codes not listed below; the action is used only for the log line.
        String action = TSGeofence.g(TSGeofence.d(""));
        switch(transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                action = TSGeofence.g(TSGeofence.d(""));
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                action = TSGeofence.g(TSGeofence.d(""));
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                action = TSGeofence.g(TSGeofence.d(""));
                break;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(TSLog.header(TSGeofence.g(TSGeofence.d("")) + action));
        for (Geofence geofence : event.getTriggeringGeofences()) {
            sb.append(TSLog.boxRow(geofence.getRequestId()));
        }
        sb.append(TSGeofence.g(TSGeofence.d("")));
        TSLog.logger.info(sb.toString());

        Location location = event.getTriggeringLocation();
        Bundle extras = location.getExtras();
        // The location may carry no extras; a new Bundle ensures the marker and battery values are
        // stored.
        if (extras == null) {
            extras = new Bundle();
        }
        String marker = TSGeofence.g(TSGeofence.d(""));
        extras.putString(TSGeofence.g(TSGeofence.d("")), marker);

        // Copy the battery level and charging state from the sticky battery broadcast into the
        // location extras.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(TSGeofence.g(TSGeofence.d(""))));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(TSGeofence.g(TSGeofence.d("")), -1);
            int scale = batteryStatus.getIntExtra(TSGeofence.g(TSGeofence.d("")), -1);
            // The level is a fraction of the scale, e.g. 45 out of 100 gives 0.45.
            float batteryLevel = level / (float) scale;
            extras.putFloat(TSGeofence.g(TSGeofence.d("")), batteryLevel);

            int status = batteryStatus.getIntExtra(TSGeofence.g(TSGeofence.d("")), -1);
            // A full battery counts as charging.
            boolean batteryIsCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            extras.putBoolean(TSGeofence.g(TSGeofence.d("")), batteryIsCharging);
        }
        location.setExtras(extras);

        // Transition codes other than these three are logged but not posted.
        switch(transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
            case Geofence.GEOFENCE_TRANSITION_EXIT:
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                EventBus.getDefault().post(event);
                break;
        }
    }
}
