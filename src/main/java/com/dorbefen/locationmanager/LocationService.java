/*
 * Handles PendingIntents fired by alarms and the fused location provider, routing each by its
 * action string. Before routing, it requires Settings to be loaded and valid. When settings are
 * not loaded, it rebuilds the PendingIntent with the matching request code, cancels that alarm and
 * stops. Location intents go to onLocation, which stamps each Location's extras with battery data,
 * a random UUID and an optional request code. onLocation then posts a SingleLocationResult, a
 * WatchPositionResult or the raw LocationResult on the default EventBus. Heartbeat and
 * stop-timeout intents become HeartbeatEvent and StopTimeoutEvent posts, but only while tracking
 * is enabled. getMetaData is public and static so battery state can be read without a service
 * instance.
 */
package com.dorbefen.locationmanager;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.dorbefen.locationmanager.event.HeartbeatEvent;
import com.dorbefen.locationmanager.event.StopTimeoutEvent;
import com.dorbefen.locationmanager.location.SingleLocationResult;
import com.dorbefen.locationmanager.location.WatchPositionResult;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

public class LocationService extends IntentService {

    public static final String EVENT_LOCATION = Constants.decryptString(Constants.decryptStringAlt(""));
    public static final String EVENT_STOP_TIMEOUT = Constants.decryptString(Constants.decryptStringAlt(""));
    public static final String EVENT_HEARTBEAT = Constants.decryptString(Constants.decryptStringAlt(""));
    public static final String EVENT_WATCH_POSITION = Constants.decryptString(Constants.decryptStringAlt(""));

    private static final float MINIMUM_ACCURACY = 1000f;

    /**
     * Each alarm kind uses its own request code, so its PendingIntent stays distinct from the
     * others. onHandleIntent reuses these codes to recreate and cancel the matching PendingIntent.
     */
    public static final int LOCATION_REQUEST_CODE = 1;
    public static final int HEARTBEAT_REQUEST_CODE = 2;
    public static final int STOP_TIMEOUT_REQUEST_CODE = 3;
    public static final int WATCH_POSITION_REQUEST_CODE = 4;

    private static final String TAG = Constants.decryptString(Constants.decryptStringAlt(""));

    public LocationService() {
        super(Constants.decryptString(Constants.decryptStringAlt("")));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        // Settings not loaded: cancel the pending alarm for this action and shut down the Service.
        if (!Settings.isLoaded()) {
            TSLog.logger.warn(TSLog.warn(Constants.decryptString(Constants.decryptStringAlt(""))));
            // An action matching none of the branches keeps request code 0. Only a PendingIntent
            // created with code 0 would then be cancelled.
            int requestCode = 0;
            // Location actions are matched by substring rather than equality because they can
            // carry a suffix. onLocation parses that suffix as a request code.
            if (action.toLowerCase().contains(Constants.decryptString(Constants.decryptStringAlt("")))) {
                requestCode = LOCATION_REQUEST_CODE;
            } else if (action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
                requestCode = WATCH_POSITION_REQUEST_CODE;
            } else if (action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
                requestCode = STOP_TIMEOUT_REQUEST_CODE;
            } else if (action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
                requestCode = HEARTBEAT_REQUEST_CODE;
            }
            // Rebuilding with the received intent and the same request code yields a PendingIntent
            // that matches the alarm's, since matching ignores extras. That is what lets cancel
            // remove the repeating alarm.
            PendingIntent operation = PendingIntent.getService(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) getSystemService(Constants.decryptString(Constants.decryptStringAlt("")));
            alarm.cancel(operation);
            stopSelf();
            return;
        }
        // Loaded but invalid settings stop the service without cancelling any alarm.
        if (!Settings.isValid(getApplicationContext())) {
            stopSelf();
            return;
        }

        // Besides the substring match, one exact action also routes to onLocation, which tells the
        // two apart. Actions matching no branch are dropped, and the IntentService still ends once
        // its queue is empty.
        if (action.toLowerCase().contains(Constants.decryptString(Constants.decryptStringAlt("")))
         || action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
            onLocation(intent);
        } else if (action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
            onStopTimeout(intent);
        } else if (action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
            onHeartbeat(intent);
        }
    }

    /**
     * Same shutdown rule as the activity service. A posted event that reached no subscriber is
     * logged, and the service stops.
     */
    @Subscribe
    public void onEventMainThread(NoSubscriberEvent event) {
        TSLog.logger.warn(TSLog.warn(Constants.decryptString(Constants.decryptStringAlt(""))));
        stopSelf();
    }

    /**
     * Location Update callback
     */
    private void onLocation(Intent intent) {
        if (LocationAvailability.hasLocationAvailability(intent)) {
            LocationAvailability locationAvailability = LocationAvailability.extractLocationAvailability(intent);
            TSLog.logger.info(TSLog.info(Constants.decryptString(Constants.decryptStringAlt("")) + locationAvailability.isLocationAvailable()));
        }

        if (LocationResult.hasResult(intent)) {
            StringBuffer sb = new StringBuffer();
            sb.append(TSLog.header(Constants.decryptString(Constants.decryptStringAlt("")) + intent.getAction()));
            Integer requestCode = null;
            String action = intent.getAction();
            if (action != null) {
                // Splitting the action lets a single-location request carry its code. If the
                // second part is "5", requestCode becomes 5 and a SingleLocationResult with code 5
                // is posted later. A non-numeric second part makes Integer.valueOf throw
                // NumberFormatException.
                String[] parts = action.split(Constants.decryptString(Constants.decryptStringAlt("")));
                if (parts.length > 1) {
                    requestCode = Integer.valueOf(parts[1]);
                }
            }
            LocationResult result = LocationResult.extractResult(intent);
            // Battery state is read once per intent, so every Location in a batch shares the same
            // level and charging flag. Each Location still gets its own UUID.
            Bundle headlessBundle = LocationService.getMetaData(this);
            Float batteryLevel = headlessBundle.getFloat(Constants.decryptString(Constants.decryptStringAlt("")));
            Boolean batteryIsCharging = headlessBundle.getBoolean(Constants.decryptString(Constants.decryptStringAlt("")));
            for (Location location : result.getLocations()) {
                Bundle extras = location.getExtras();
                // A Location may have no extras bundle. A fresh one is created, then attached with
                // setExtras after the loop body fills it.
                if (extras == null) { extras = new Bundle(); }
                if (requestCode != null) { extras.putInt(Constants.decryptString(Constants.decryptStringAlt("")), requestCode); }
                extras.putFloat(Constants.decryptString(Constants.decryptStringAlt("")), batteryLevel);
                extras.putBoolean(Constants.decryptString(Constants.decryptStringAlt("")), batteryIsCharging);
                extras.putString(Constants.decryptString(Constants.decryptStringAlt("")), UUID.randomUUID().toString());
                sb.append(TSLog.boxRow(Constants.decryptString(Constants.decryptStringAlt("")) + location.toString()));
                location.setExtras(extras);
            }
            TSLog.logger.debug(sb.toString());

            // A parsed request code takes priority over the watch action. Both single and watch
            // results carry only getLastLocation, the final fix in the batch, while plain updates
            // post the full LocationResult.
            if (requestCode != null) {
                // getLocation request.
                EventBus.getDefault().post(new SingleLocationResult(requestCode, result.getLastLocation()));
            } else if (Constants.decryptString(Constants.decryptStringAlt("")).equalsIgnoreCase(action)) {
                // watchPosition request
                EventBus.getDefault().post(new WatchPositionResult(result.getLastLocation()));
            } else {
                // Location update request.
                EventBus.getDefault().post(result);
            }
        }
    }

    public static Bundle getMetaData(Context context) {
        Bundle bundle = new Bundle();
        float batteryLevel = -1;
        boolean batteryIsCharging = false;
        // Registering a null receiver only returns the current sticky battery broadcast without
        // registering anything. When that intent or the level extra is absent, the defaults of -1
        // and false are returned.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Constants.decryptString(Constants.decryptStringAlt(""))));

        if (batteryStatus != null && batteryStatus.hasExtra(Constants.decryptString(Constants.decryptStringAlt("")))) {
            int level = batteryStatus.getIntExtra(Constants.decryptString(Constants.decryptStringAlt("")), -1);
            int scale = batteryStatus.getIntExtra(Constants.decryptString(Constants.decryptStringAlt("")), -1);
            // The level is a fraction, not a percentage: level 45 with scale 100 gives 0.45. Float
            // division means a scale of 0 yields Infinity, or NaN when level is also 0.
            batteryLevel = level / (float) scale;
            int status = batteryStatus.getIntExtra(Constants.decryptString(Constants.decryptStringAlt("")), -1);
            // A full battery counts as charging too.
            batteryIsCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        }
        bundle.putFloat(Constants.decryptString(Constants.decryptStringAlt("")), batteryLevel);
        bundle.putBoolean(Constants.decryptString(Constants.decryptStringAlt("")), batteryIsCharging);
        return bundle;
    }

    private void onHeartbeat(Intent intent) {
        // If disabled, kill the service.
        if (!Settings.getEnabled()) {
            stopSelf();
            return;
        }
        TSLog.logger.debug(Constants.decryptString(Constants.decryptStringAlt("")));
        // The heartbeat work itself happens in HeartbeatEvent subscribers; this method only relays
        // the alarm.
        EventBus.getDefault().post(new HeartbeatEvent());
    }

    private void onStopTimeout(Intent intent) {
        // If disabled, kill the service.
        if (!Settings.getEnabled()) {
            stopSelf();
            return;
        }
        TSLog.logger.debug("");
        // Stop-timeout handling likewise lives in StopTimeoutEvent subscribers, reached only while
        // tracking is enabled.
        EventBus.getDefault().post(new StopTimeoutEvent());
    }
}
