/*
 * Keeps one process-wide instance, built on the application context, that the app and the
 * library's services share. Building it registers a lifecycle counter of live activities and a
 * receiver that turns location-provider broadcasts into LocationProviderChangeEvent posts on the
 * default EventBus. The geofence manager, the location manager and activity recognition all go
 * through one GoogleApiClient that is built and connected on first request, and
 * GooglePlayServicesConnectedEvent marks when it is usable. The location store and the debug tone
 * generator are separate lazily built statics, each guarded by the class lock. onDestroyService
 * stops location updates, then geofencing, then activity updates.
 */
package com.dorbefen.locationmanager.adapter;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;

import com.dorbefen.locationmanager.ActivityRecognitionService;
import com.dorbefen.locationmanager.BackgroundGeolocationService;
import com.dorbefen.locationmanager.data.sqlite.SQLiteLocationDAO;
import com.dorbefen.locationmanager.event.GooglePlayServicesConnectedEvent;
import com.dorbefen.locationmanager.event.LocationProviderChangeEvent;
import com.dorbefen.locationmanager.geofence.GeofenceManager;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.scheduler.TSScheduleManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;

import org.greenrobot.eventbus.EventBus;

/**
 * The library's entry for the app and its own services: one instance per process, which hands out
 * the Google API client, the location, geofence and schedule managers and the location store, and
 * posts on the EventBus what the services wait for.
 */
public class BackgroundGeolocation {
    /**
     * Spacing asked of activity-recognition results, 10000 ms, that is ten seconds; the same
     * PendingIntent is used to request and to remove them.
     */
    private static final long ACTIVITY_RECOGNITION_INTERVAL_MS = 10000;
    /**
     * Built by the first getInstance call and kept for the life of the process.
     */
    private static BackgroundGeolocation instance = null;
    private static SQLiteLocationDAO locationDAO = null;
    private static ToneGenerator toneGenerator = null;

    private final Context context;
    private GoogleApiClient googleApiClient = null;
    /**
     * Activities created and not yet destroyed; every read and write holds this instance's
     * monitor, from isMainActivityActive and from ActivityCounter alike.
     */
    private int activitiesAlive = 0;

    /** EventBus event: asks the tracking service to change its motion state. */
    public static class ChangePaceTask {
        private final boolean moving;
        private final TSCallback callback;

        public ChangePaceTask(boolean moving, TSCallback callback) {
            this.moving = moving;
            this.callback = callback;
        }

        public boolean isMoving() {
            return moving;
        }

        public TSCallback getCallback() {
            return callback;
        }
    }

    /** EventBus event: the app's last activity was destroyed. */
    public static class ActivityDestroyed {
    }

    /**
     * Only the first call builds the instance, so its application context is kept and later
     * contexts are ignored; synchronized on the class so two threads cannot build two instances.
     */
    public static synchronized BackgroundGeolocation getInstance(Context context, Intent intent) {
        if (instance == null) {
            instance = new BackgroundGeolocation(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Same lazy pattern as getInstance: the first caller's application context backs the one
     * shared store.
     */
    public static synchronized SQLiteLocationDAO getLocationDAO(Context context) {
        if (locationDAO == null) {
            locationDAO = new SQLiteLocationDAO(context.getApplicationContext());
        }
        return locationDAO;
    }

    /** Plays one of ToneGenerator's tones, to hear what the tracker does while debugging. */
    public static synchronized void debugTone(int tone) {
        if (toneGenerator == null) {
            // Created once on the notification stream at volume 100, then reused for every tone.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        // The second argument is the tone length in milliseconds, so each tone lasts one second.
        toneGenerator.startTone(tone, 1000);
    }

    /** The Intent action under which an event of the library is broadcast. */
    public static String getBroadcastAction(String event) {
        // Example: an event named motionchange gives
        // com.dorbefen.locationmanager.event.motionchange.
        return "com.dorbefen.locationmanager.event." + event;
    }

    private BackgroundGeolocation(Context context) {
        this.context = context;
        // Activity counting is wired only when the context is an Application; otherwise
        // activitiesAlive stays 0 and isMainActivityActive returns false.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityCounter());
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Reports enabled when either the GPS or the network provider is on, and false
                // only when both are off.
                boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                EventBus.getDefault().post(new LocationProviderChangeEvent(enabled));
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public void startSchedule() {
        TSScheduleManager.getInstance().start(context);
    }

    public void startOnBoot() {
        context.startService(new Intent(context, BackgroundGeolocationService.class));
    }

    /** Connects on first use; GooglePlayServicesConnectedEvent is posted once it is connected. */
    public synchronized GoogleApiClient getGoogleApiClient() {
        // Synchronized so concurrent first callers share one client rather than each building and
        // connecting their own.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            EventBus.getDefault().post(new GooglePlayServicesConnectedEvent());
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .build();
            // connect() returns before the connection is made, so the client handed out may not be
            // connected yet; listeners should wait for GooglePlayServicesConnectedEvent.
            googleApiClient.connect();
        }
        return googleApiClient;
    }

    public GeofenceManager getGeofenceManager() {
        // Each call goes through getGoogleApiClient, so asking for a manager is enough to start
        // the connection.
        return GeofenceManager.getInstance(context, getGoogleApiClient());
    }

    public TSLocationManager getLocationManager() {
        return TSLocationManager.getInstance(getGoogleApiClient());
    }

    /** Activity recognition results reach ActivityRecognitionService. */
    public void requestActivityUpdates() {
        // Results are delivered through the PendingIntent to ActivityRecognitionService at about
        // the requested spacing.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                getGoogleApiClient(), ACTIVITY_RECOGNITION_INTERVAL_MS, activityRecognitionIntent());
    }

    /**
     * True while at least one activity has been created and not yet destroyed.
     */
    public synchronized boolean isMainActivityActive() {
        return activitiesAlive > 0;
    }

    /** The tracking service is torn down: stop what it asked for. */
    public void onDestroyService() {
        getLocationManager().stopUpdatingLocation();
        getGeofenceManager().stop();
        // Removal is skipped when the client is not connected; getGoogleApiClient here may itself
        // build and start connecting a client if none existed yet.
        if (getGoogleApiClient().isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(getGoogleApiClient(), activityRecognitionIntent());
        }
    }

    private PendingIntent activityRecognitionIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on every call,
        // which lets removeActivityUpdates match the one passed to requestActivityUpdates.
        return PendingIntent.getService(context, 0, new Intent(context, ActivityRecognitionService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (BackgroundGeolocation.this) {
                activitiesAlive++;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (BackgroundGeolocation.this) {
                // The decrement and test happen under the lock, and the event is posted outside
                // it. Example: with two activities, the first destroy leaves 1 and returns; the
                // second leaves 0 and posts ActivityDestroyed.
                if (--activitiesAlive > 0) {
                    return;
                }
            }
            EventBus.getDefault().post(new ActivityDestroyed());
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
