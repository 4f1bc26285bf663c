/*
 * Runs location tracking as an Android Service that switches between a moving and a stationary
 * state. A start command first passes a gate: either the app is debuggable or a hash of the
 * package name matches a key in the manifest metadata. It then registers on the EventBus, can go
 * foreground, and starts tracking once the Google API client is connected, either at once or from
 * the connected event. Activity-recognition results drive the states: a trigger activity switches
 * to moving, and leaving one starts a stop-timeout alarm whose expiry, or enough elapsed
 * stillness, calls changeMotionState(false). Several ASYNC subscribers read and write the shared
 * fields moving, stationarySinceMillis, stationaryLocation and stopTimeoutIntent. teardown
 * unregisters from the bus and cancels both alarms.
 */
package com.dorbefen.locationmanager;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSCallback;
import com.dorbefen.locationmanager.event.ConfigChangeEvent;
import com.dorbefen.locationmanager.event.GooglePlayServicesConnectedEvent;
import com.dorbefen.locationmanager.event.LocationProviderChangeEvent;
import com.dorbefen.locationmanager.event.SettingsFailureEvent;
import com.dorbefen.locationmanager.event.StartedEvent;
import com.dorbefen.locationmanager.event.StopTimeoutEvent;
import com.dorbefen.locationmanager.location.SingleLocationRequest;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackgroundGeolocationService extends Service {
    private static final String ACTION_STOP_TIMEOUT = Constants.decryptString(Constants.decryptStringAlt(""));
    private static final String ACTION_HEARTBEAT = Constants.decryptString(Constants.decryptStringAlt(""));
    private static final String SERVICE_ACTION = Constants.decryptString(Constants.decryptStringAlt(""));

    public static final String EXTRA_START_FLAG = Constants.decryptString(Constants.decryptStringAlt(""));
    public static final String SERVICE_EXTRA = Constants.decryptString(Constants.decryptStringAlt(""));

    private static final String SERVICE_KEY = Constants.decryptString(Constants.decryptStringAlt(""));

    /**
     * Reports true from the first onStartCommand until teardown clears instance, including a start
     * that the license check rejects, until its onDestroy has run.
     */
    public static boolean isRunning() {
        return (instance != null);
    }
    private static BackgroundGeolocationService instance = null;

    /**
     * Set by markCheckStarted once verifySignature has obtained a digest instance; nothing in this
     * class resets it.
     */
    private boolean checkStarted = false;

    private BackgroundGeolocation backgroundGeolocation;

    private Integer cachedInteger = null;
    private Boolean started = false;
    private Boolean configured = false;
    /**
     * Three states: null means no motion state has been chosen since startTracking or since a
     * failed motion-change position. isMoving() reads null as stationary, and
     * onLocationProviderChange uses null to request the motion state again.
     */
    private Boolean moving = null;
    /**
     * Tracks whether startForeground is in effect, so onConfigChange toggles foreground only on a
     * real change and re-posts the notification only while it is showing.
     */
    private Boolean foregroundStarted = false;
    private int startId;

    /**
     * Set by onStopTimeout when stop-on-stationary is configured; MotionChangeCallback.success
     * checks it after the stationary motion-change position arrives, then disables tracking and
     * stops the service.
     */
    private Boolean stopPending = false;

    /** The stop-timeout timer */
    private PendingIntent stopTimeoutIntent = null;
    /** When the stop-timer started, and the current stationary-location (point-of-interest). */
    private long stationarySinceMillis = 0;
    /**
     * Reference point for onLocationResult: while it is non-null, each location result is measured
     * against it. cancelStopTimeout and onStopTimeout set it back to null, which makes
     * onLocationResult return early.
     */
    private Location stationaryLocation = null;

    /** Tasks */
    private SingleLocationRequest providerChangeRequest;
    /**
     * The motion-change position request in flight; changeMotionState cancels it before issuing a
     * new one, so at most one is outstanding.
     */
    private SingleLocationRequest motionChangeRequest;
    private SingleLocationRequest pendingRequest;

    private Intent startIntent;
    private Handler handler = null;

    /**
     * Deadline after which an activity-recognition result stops the service; it is set to now plus
     * the configured minutes in startTracking and onConfigChange.
     */
    private Date stopAfterDate;

    private Boolean destroyed = false;

    /**
     * Forwards success and error to the task's callback; with a null task both results are
     * dropped.
     */
    private class ChangePaceCallback implements TSCallback {
        private BackgroundGeolocation.ChangePaceTask task;

        public ChangePaceCallback(@Nullable BackgroundGeolocation.ChangePaceTask task) {
            this.task = task;
        }
        @Override
        public void success(Object result) {
            if (task != null) {
                task.getCallback().success(result);
            }
        }
        @Override
        public void error(Object error) {
            if (task != null) {
                task.getCallback().error(error);
            }
        }
    }

    /**
     * Callback for the motion-change position. It forwards the result to an optional task. On
     * success it also completes a stop that onStopTimeout left pending, and on error it resets the
     * motion state.
     */
    private class MotionChangeCallback implements TSCallback {
        private BackgroundGeolocation.ChangePaceTask task;

        public MotionChangeCallback(@Nullable BackgroundGeolocation.ChangePaceTask task) {
            this.task = task;
        }
        @Override
        public void success(Object result) {
            if (task != null) {
                task.getCallback().success(result);
            }
            // The stop also requires the persisted state to read stationary, so a pending stop
            // waits if a later change set moving to true.
            if (BackgroundGeolocationService.this.stopPending && !Settings.getIsMoving()) {
                // A stop was requested once stationary and the motion-change has completed:  stop now.
                TSLog.logger.info(TSLog.off(Constants.decryptString(Constants.decryptStringAlt(""))));
                // The disabled, not-moving state is persisted before stopSelf so the stored
                // settings match a stopped service.
                Settings.setEnabled(false);
                Settings.setIsMoving(false);
                BackgroundGeolocationService.this.stopSelf();
            }
        }
        @Override
        public void error(Object error) {
            // Clearing moving to null lets onLocationProviderChange request the motion state again
            // the next time a provider is enabled.
            BackgroundGeolocationService.this.moving = null;
            if (task != null) {
                task.getCallback().error(error);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // instance is set before any check, so isRunning already reports true while a rejected
        // start is being stopped.
        instance = this;
        // On a START_STICKY restart the system passes a null intent; a new intent with one boolean
        // extra is built so BackgroundGeolocation.getInstance always receives an intent.
        if (intent == null) {
            intent = new Intent();
            intent.putExtra(Constants.decryptString(Constants.decryptStringAlt("")), true);
        }
        backgroundGeolocation = BackgroundGeolocation.getInstance(getApplicationContext(), intent);
        Context context = getApplicationContext();

        boolean debuggable = isDebuggable(context);
        // Debuggable builds skip the signature check. Otherwise a failed check silences logging,
        // posts StartedEvent(false) and returns START_NOT_STICKY so the system does not recreate
        // the service.
        if (!debuggable && !verifySignature(context)) {
            TSLog.setLogLevel(0);
            EventBus.getDefault().post(new StartedEvent(false));
            stopSelf();
            return START_NOT_STICKY;
        }

        TSLog.logger.info(TSLog.header(Constants.decryptString(Constants.decryptStringAlt(""))));

        startIntent     = intent;

        // startId doubles as the foreground notification id, and onConfigChange re-posts under the
        // same id to replace it. Each start command overwrites it.
        this.startId = startId;

        EventBus eb = EventBus.getDefault();
        // The check and the register happen under the bus's lock, the same one teardown uses, so
        // repeated start commands do not register the service twice.
        synchronized (eb) { if (!eb.isRegistered(this)) { eb.register(this); } }

        // Spawn ForegroundService before starting any location-services.
        if (Settings.getForegroundService()) {
            enableForeground();
        }
        // Start tracking once GooglePlayServices is connected.
        GoogleApiClient apiClient = backgroundGeolocation.getGoogleApiClient();
        // If the client is still connecting this only logs, and startTracking runs later from
        // onGooglePlayServicesConnected. If it is neither connected nor connecting, nothing starts
        // here.
        if (apiClient.isConnected()) {
            startTracking();
        } else {
            if (apiClient.isConnecting()) {
                TSLog.logger.info(TSLog.info(Constants.decryptString(Constants.decryptStringAlt(""))));
            }
        }
        // With stop-on-terminate the system will not recreate the service after its process dies.
        // Otherwise START_STICKY recreates it, and that restart arrives with the null intent
        // handled above.
        return (Settings.getStopOnTerminate()) ? START_NOT_STICKY : START_STICKY;
    }
    /**
    * GooglePlayServices has finally started, now we can start tracking.
    */
    @Subscribe (threadMode = ThreadMode.POSTING)
    public void onGooglePlayServicesConnected(GooglePlayServicesConnectedEvent event) {
        TSLog.logger.info(TSLog.notice(Constants.decryptString(Constants.decryptStringAlt(""))));
        startTracking();
    }

    /**
     * Marks tracking enabled, starts geofencing and activity updates, then forces a motion-change
     * from the persisted moving flag and arms the optional stop-after deadline before announcing
     * StartedEvent(true).
     */
    private void startTracking() {
        // Mark tracking as enabled.
        Settings.setEnabled(true);

        started = true;

        // configured must be true before changeMotionState runs, because that method returns early
        // while it is false; resetting moving to null makes the next change start from no state.
        configured = true;
        moving = null;

        backgroundGeolocation.getGeofenceManager().start();
        backgroundGeolocation.requestActivityUpdates();

        // Kickstart the plugin by requesting current motion state
        changeMotionState(Settings.getIsMoving());

        int stopAfterMinutes = Settings.getStopAfterElapsedMinutes();
        if (stopAfterMinutes > 0) {
            // Example: 15 minutes gives 15 * 60 * 1000 = 900,000 ms after now. The product is
            // computed in int before it is added to the long time.
            stopAfterDate = new Date(System.currentTimeMillis() + (stopAfterMinutes * 60 * 1000));
        }
        EventBus.getDefault().post(new StartedEvent(true));
    }


    /**
     * Convenience method to enable android ForegroundService
     * The notification uses the startId as its id.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void enableForeground() {
        TSLog.logger.info(TSLog.ok(Constants.decryptString(Constants.decryptStringAlt(""))));
        foregroundStarted = true;
        // The notification id is the startId of the start command that enabled foreground, which
        // is why onConfigChange can later replace it with notify(startId, ...).
        startForeground(startId, buildNotification());
    }

    private void disableForeground() {
        TSLog.logger.info(TSLog.off(Constants.decryptString(Constants.decryptStringAlt(""))));

        foregroundStarted = false;
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Creates the Foreground-service notification
     * @return Notification
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private Notification buildNotification() {
        Context context         = getApplicationContext();
        PackageManager pm       = getPackageManager();
        ApplicationInfo info    = context.getApplicationInfo();

        Intent notifyIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        // Tapping the notification opens the app's launch activity; FLAG_UPDATE_CURRENT reuses any
        // existing PendingIntent with request code 0 and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setOngoing(true);

        String title = Settings.getNotificationTitle();
        // An empty configured title falls back to the application's label resource.
        if (title.isEmpty()) {
            title = context.getString(info.labelRes);
        }
        String color = Settings.getNotificationColor();

        builder.setContentTitle(title);
        builder.setContentText(Settings.getNotificationText());
        builder.setSmallIcon(getSmallIconId());

        String largeIconName = Settings.getNotificationLargeIcon();
        if (!largeIconName.isEmpty()) {
            Bitmap largeIcon = BitmapFactory
                    .decodeResource(
                            context.getResources(),
                            context.getResources().getIdentifier(largeIconName, null, context.getPackageName())
                    );
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            } else {
                TSLog.logger.warn(Constants.decryptString(Constants.decryptStringAlt("")) + largeIconName);
            }
        }

        // Color is applied only on Lollipop and later, and only when a non-empty value is
        // configured; Color.parseColor throws IllegalArgumentException for strings it cannot
        // parse.
        if (!color.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.parseColor(color));
        }
        builder.setContentIntent(pendingIntent);

        Notification notification;
        // builder.build() exists from Jelly Bean on; older releases use the deprecated
        // getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // The added flags keep the notification from being cleared by the user and mark it as
        // ongoing and belonging to a foreground service.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }
    /**
     * Get icon to use in Foreground notification
     * Uses simple #getIdentifier to resolve to R file lookup.  If the drawable file cannot be
     * found, it will resort to using application logo.
     *
     * @return int resource identifier
     */
    private int getSmallIconId () {
        // A configured name that does not resolve yields 0, and any id that is not positive falls
        // back to ApplicationInfo.icon, the application's icon.
        Context context         = getApplicationContext();
        int smallIconId         = 0;
        String smallIconName    = Settings.getNotificationSmallIcon();
        if (!smallIconName.isEmpty()) {
            smallIconId = context.getResources().getIdentifier(smallIconName, null, context.getPackageName());
        }
        if (smallIconId > 0) {
            return smallIconId;
        } else {
            return context.getApplicationInfo().icon;
        }
    }

    /**
    * Hook run when tracking resumes; currently does nothing.
    */
    private void onReady() {}

    /**
     * null, meaning no state yet, counts as not moving.
     */
    private boolean isMoving() {
        return (moving != null) ? moving : false;
    }

    /**
     * Arms the stop timer: it records the stationary point and start time, then schedules an alarm
     * to LocationService at now plus the stop timeout. For example, 5 minutes from a start at
     * 10:00:00 fires at 10:05:00. A non-zero stationarySinceMillis tells
     * onActivityRecognitionResult that the timer is running.
     */
    private void startStopTimeout() {
        TSLog.logger.info(TSLog.notice(Constants.decryptString(Constants.decryptStringAlt(""))));
        // Clearing first keeps at most one stop timer pending. Because cancelStopTimeout also
        // nulls stationaryLocation, the location is captured afterwards; if no last good location
        // exists, it stays null and onLocationResult ignores results.
        cancelStopTimeout();
        // Grab a reference to current stationaryLocation
        Location lastGoodLocation = backgroundGeolocation.getLocationManager().getLastGoodLocation();
        if (lastGoodLocation != null) {
            stationaryLocation = lastGoodLocation;
        }
        BackgroundGeolocation.debugTone(34);

        stationarySinceMillis = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(stationarySinceMillis);
        c.add(Calendar.MINUTE, Settings.getStopTimeout());

        Intent intent = new Intent(this, LocationService.class);
        intent.setAction(Constants.decryptString(Constants.decryptStringAlt("")));
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, and the
        // reference is kept so cancelStopTimeout and onStopTimeout can cancel exactly this alarm.
        stopTimeoutIntent = PendingIntent.getService(this, LocationService.STOP_TIMEOUT_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Constants.decryptString(Constants.decryptStringAlt("")));

        // setExactAndAllowWhileIdle also fires during Doze on Marshmallow and later; setExact is
        // used from KitKat, where plain set became inexact, and plain set on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), stopTimeoutIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), stopTimeoutIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), stopTimeoutIntent);
        }
    }

    private void cancelStopTimeout() {
        // The alarm is cancelled only if a timer was started. The stationary point and start time
        // are reset in every case, which stops the timer checks in onActivityRecognitionResult and
        // onLocationResult.
        if ((stationarySinceMillis > 0) && (stopTimeoutIntent != null)) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Constants.decryptString(Constants.decryptStringAlt("")));
            alarmManager.cancel(stopTimeoutIntent);
            stopTimeoutIntent = null;
            TSLog.logger.debug("");
            if (isMoving()) {
                BackgroundGeolocation.debugTone(33);
            }
        }
        stationaryLocation = null;
        stationarySinceMillis = 0;
    }

    /**
     * Using the same target, action, request code and FLAG_UPDATE_CURRENT each time yields an
     * equal PendingIntent, so cancelHeartbeat can cancel the alarm set by startHeartbeat without
     * storing it.
     */
    private PendingIntent getHeartbeatIntent() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(Constants.decryptString(Constants.decryptStringAlt("")));
        return PendingIntent.getService(context, LocationService.HEARTBEAT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelHeartbeat() {
        TSLog.logger.info(TSLog.off(Constants.decryptString(Constants.decryptStringAlt(""))));
        AlarmManager alarmManager = (AlarmManager)getSystemService(Constants.decryptString(Constants.decryptStringAlt("")));
        alarmManager.cancel(getHeartbeatIntent());
    }

    /**
     * Does nothing when the configured interval is 0 or less, whatever seconds is passed.
     * Otherwise it replaces any running heartbeat. Example: 60 fires first at now plus 60 s, then
     * every 60,000 ms.
     */
    private void startHeartbeat(Integer seconds) {
        if (Settings.getHeartbeatInterval() <= 0) {
            return;
        }
        cancelHeartbeat();
        TSLog.logger.info(TSLog.on(Constants.decryptString(Constants.decryptStringAlt("")) + seconds + Constants.decryptString(Constants.decryptStringAlt(""))));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.SECOND, seconds);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Constants.decryptString(Constants.decryptStringAlt("")));
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), seconds * 1000, getHeartbeatIntent());
    }

    /**
     * Handle config change event
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onConfigChange(ConfigChangeEvent event) {
        if (Settings.changed(Constants.decryptString(Constants.decryptStringAlt("")))) {
            boolean enableForeground = Settings.getForegroundService();
            // Foreground is toggled only when the desired state differs from the current one, so
            // repeated config events do not restart it.
            if (enableForeground && !foregroundStarted) {
                enableForeground();
            } else if (!enableForeground && foregroundStarted) {
                disableForeground();
            }
        }
        // The notification is the foreground service's own: post it again only while that runs.
        if (foregroundStarted && (Settings.changed(Constants.decryptString(Constants.decryptStringAlt(""))) ||
            Settings.changed(Constants.decryptString(Constants.decryptStringAlt(""))) ||
            Settings.changed(Constants.decryptString(Constants.decryptStringAlt(""))) ||
            Settings.changed(Constants.decryptString(Constants.decryptStringAlt("")))
        )) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Constants.decryptString(Constants.decryptStringAlt("")));
            // Posting with startId replaces the current foreground notification rather than adding
            // a second one.
            notificationManager.notify(startId, buildNotification());
        }

        // The heartbeat is restarted only while stationary, because changeMotionState cancels it
        // whenever the state becomes moving.
        if (Settings.changed(Constants.decryptString(Constants.decryptStringAlt(""))) && !Settings.getIsMoving()) {
            int heartbeatInterval = Settings.getHeartbeatInterval();
            if (heartbeatInterval > 0) {
                startHeartbeat(heartbeatInterval);
            }
        }
        // The new deadline counts from now, not from when tracking started; a value of 0 or less
        // leaves any earlier stopAfterDate in place.
        if (Settings.changed(Constants.decryptString(Constants.decryptStringAlt("")))) {
            int stopAfterMinutes = Settings.getStopAfterElapsedMinutes();
            if (stopAfterMinutes > 0) {
                stopAfterDate = new Date(System.currentTimeMillis() + (stopAfterMinutes * 60 * 1000));
            }
        }

    }

    /**
    * Stop-Timer has expired, now switch to the stationary state.
    */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStopTimeout(StopTimeoutEvent event) {
        // Clears the timer state before changing motion, so the changeMotionState call below sees
        // no timer left to cancel.
        TSLog.logger.debug(TSLog.notice(Constants.decryptString(Constants.decryptStringAlt(""))));
        // Cleanup
        AlarmManager alarmManager = (AlarmManager) getSystemService(Constants.decryptString(Constants.decryptStringAlt("")));
        alarmManager.cancel(stopTimeoutIntent);
        stopTimeoutIntent = null;
        stationarySinceMillis = 0;
        stationaryLocation = null;

        // Stop the service once the stationary motion-change completes.
        if (Settings.getStopOnStationary()) {
            stopPending = true;
        }
        // Switches to stationary, which stops location updates, starts the heartbeat and requests
        // a motion-change position whose callback completes a pending stop.
        changeMotionState(false);
    }

    private void shutdown() {
        stopSelf();
    }

    private void resumeTracking(Bundle config) {
        TSLog.logger.info(TSLog.header(Constants.decryptString(Constants.decryptStringAlt(""))));
        onReady();
        backgroundGeolocation.requestActivityUpdates();
        if (Settings.getIsMoving()) {
        }
    }
    /**
    * Zero out all the various config state
    */
    private void handleStop(Bundle config) {
        // Persists not-moving before stopSelf; the remaining cleanup happens in onDestroy through
        // teardown.
        TSLog.logger.info(TSLog.off(Constants.decryptString(Constants.decryptStringAlt(""))));
        Settings.setIsMoving(false);

        stopSelf();
    }

    /**
    * Post the current enabled-state as a Bundle; stop when not enabled.
    */
    private void handleStatusRequest(Bundle config) {
        // Bundle.getBoolean returns false for a missing key, so a config without the enabled flag
        // is reported as disabled and stops the service.
        Boolean isEnabled = config.getBoolean(Constants.decryptString(Constants.decryptStringAlt("")));

        Bundle result = new Bundle();
        result.putString(Constants.decryptString(Constants.decryptStringAlt("")), Constants.decryptString(Constants.decryptStringAlt("")));
        result.putBoolean(Constants.decryptString(Constants.decryptStringAlt("")), isEnabled);
        result.putBoolean(Constants.decryptString(Constants.decryptStringAlt("")), true);

        // The result Bundle holds three entries and is posted on the EventBus for any subscriber,
        // before the stop decision below.
        EventBus.getDefault().post(result);

        if (!isEnabled) {
            TSLog.logger.info(TSLog.off(Constants.decryptString(Constants.decryptStringAlt("")) + config));
            handleStop(config);
        } else {
            TSLog.logger.info(TSLog.on(Constants.decryptString(Constants.decryptStringAlt("")) + config));
        }
    }

    /**
    * Handle Location-provider enabled / disabled
    * Obtain current location for new state of auth for providerChange
    */
    @Subscribe
    public void onLocationProviderChange(LocationProviderChangeEvent event) {
        // Only transitions to enabled are handled. Any earlier provider-change position request is
        // cancelled, so only one is outstanding before a new one is made.
        if (event.isEnabled()) {
            TSLocationManager locationManager = this.backgroundGeolocation.getLocationManager();
            if (providerChangeRequest != null) {
                locationManager.cancelRequest(providerChangeRequest);
            }
            providerChangeRequest = locationManager.getCurrentPosition(3);
            // A null motion state, meaning none was ever set or the last motion-change failed, is
            // requested again from the persisted moving flag.
            if (moving == null) {
                changeMotionState(Settings.getIsMoving());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onLocationResult(LocationResult result) {
        // A local copy is taken because other ASYNC handlers can null the field between the check
        // and its use.
        Location stationary = stationaryLocation;
        if (stationary == null) {
            return;
        }
        Location location  = result.getLastLocation();
        // Both accuracies are subtracted so the distance counts only movement that error cannot
        // explain. Example: 250 m apart with accuracies 20 and 30 gives 200; with a radius of 150
        // the timer is cancelled, but with 200 it is not, since the test is strictly greater.
        float distance = (location.distanceTo(stationary) - stationary.getAccuracy() - location.getAccuracy());
        TSLog.logger.info(TSLog.info(Constants.decryptString(Constants.decryptStringAlt("")) + distance));
        // Moved beyond the stationary radius:  cancel the stop-timer.
        if (distance > Settings.getStationaryRadius()) {
            cancelStopTimeout();
        }
    }

    @Subscribe (threadMode = ThreadMode.ASYNC)
    public void onActivityRecognitionResult(ActivityRecognitionResult result) {
        // Results are ignored while the stored settings are not valid for this context.
        if (!Settings.isValid(getApplicationContext())) {
            return;
        }
        DetectedActivity activity = result.getMostProbableActivity();
        String name = com.dorbefen.locationmanager.sensors.Constants.getKeyName(activity.getType());
        int confidence = activity.getConfidence();
        TSLog.logger.debug(name + Constants.decryptString(Constants.decryptStringAlt("")) + confidence + Constants.decryptString(Constants.decryptStringAlt("")));

        // If stopAfterElapsedMinutes has been reached, kill the service.
        if (stopAfterDate != null && (new Date(result.getTime())).after(stopAfterDate)) {
            TSLog.logger.debug(TSLog.notice(Constants.decryptString(Constants.decryptStringAlt(""))));
            stopAfterDate = null;
            stopSelf();
            return;
        }

        // When the main activity is gone and stop-on-terminate is set, the service stops instead
        // of continuing in the background.
        if (!this.backgroundGeolocation.isMainActivityActive() && Settings.getStopOnTerminate()) {
            // If user terminated the app, stop now or we'll start getting location updates in background.
            stopSelf();
            return;
        }

        boolean isMoving    = isMoving();
        // Example: while moving, a non-trigger activity gives didStopMoving. While stationary, a
        // trigger activity gives didStartMoving. When the state and the activity already agree,
        // both stay false.
        boolean triggerActivitiesExist = Settings.getTriggerActivities().contains(activity.getType());

        // Determine a motion-state change from whether the current activity is a trigger-activity.
        boolean didStartMoving  = !isMoving && triggerActivitiesExist;
        boolean didStopMoving   = isMoving && !triggerActivitiesExist;

        boolean isMovingActivity = false;
        // With stop detection disabled, non-trigger results while moving are dropped entirely, so
        // neither a stop timer nor a stop can occur here.
        if (Settings.getDisableStopDetection() && isMoving && !triggerActivitiesExist) {
            return;
        }

        long stopTimeout = Settings.getStopTimeout();

        // Three branches. A fresh stop with a positive timeout and no timer yet arms the timer. A
        // running timer with continued non-trigger activity checks elapsed time. Anything else
        // clears the timer, and a timeout of 0 takes the third branch and stops at once, subject
        // to confidence.
        if (didStopMoving && stopTimeout > 0 && stationarySinceMillis == 0) {
            TSLog.logger.info(TSLog.notice(Constants.decryptString(Constants.decryptStringAlt("")) + stopTimeout + Constants.decryptString(Constants.decryptStringAlt(""))));
            startStopTimeout();
        } else if (!triggerActivitiesExist && (stationarySinceMillis > 0)) {
            // The stop timer is running and no movement was detected.
            long now = System.currentTimeMillis();
            long stoppingForMillis = now - stationarySinceMillis;
            long stoppingForMinutes = TimeUnit.MILLISECONDS.toMinutes(stoppingForMillis);

            TSLog.logger.debug(TSLog.info(Constants.decryptString(Constants.decryptStringAlt("")) + stopTimeout + Constants.decryptString(Constants.decryptStringAlt("")) + stoppingForMinutes));

            // toMinutes truncates: with a 5-minute timeout, 5 min 30 s reads as 5 and stops now
            // without waiting for the alarm, while 4 min 59 s reads as 4 and waits.
            if (stoppingForMinutes >= stopTimeout) {
                cancelStopTimeout();
                changeMotionState(false);
            }
        } else {
            cancelStopTimeout();

            if (didStartMoving || didStopMoving || isMovingActivity) {
                // Without the required sensors, trust the trigger-activity fully.
                boolean canCheckHasAllSensors = com.dorbefen.locationmanager.sensors.SensorAvailability.hasAllRequiredSensors();
                // When the required sensors are not all present and the trigger activity is
                // anything other than ON_FOOT, confidence is forced to 100 so the threshold check
                // below passes.
                if (!canCheckHasAllSensors && triggerActivitiesExist && (activity.getType() != DetectedActivity.ON_FOOT)) {
                    TSLog.logger.info(TSLog.warn(Constants.decryptString(Constants.decryptStringAlt(""))));
                    if (Settings.getDebug()) { BackgroundGeolocation.debugTone(25); }
                    confidence = 100;
                }
                if (confidence >= Settings.getMinimumActivityRecognitionConfidence()) {
                    // Passing triggerActivitiesExist makes a start switch to moving and a stop
                    // switch to stationary.
                    changeMotionState(triggerActivitiesExist);
                }
            }
        }
    }

    /**
     * Changes the motion-state and requests a motion-change position.
     * @param enabled {Boolean}
     */
    private void changeMotionState(Boolean enabled) {
        // Internal changes pass no task, so MotionChangeCallback forwards nothing.
        changeMotionState(enabled, null);
    }
    private void changeMotionState(Boolean enabled, @Nullable BackgroundGeolocation.ChangePaceTask task) {
        // Returns without changes until startTracking has set configured, and whenever the stored
        // settings are invalid.
        if (!configured || !Settings.isValid(getApplicationContext())) {
            return;
        }
        TSLog.logger.info(TSLog.notice(Constants.decryptString(Constants.decryptStringAlt("")) + moving + Constants.decryptString(Constants.decryptStringAlt("")) + enabled));

        TSLocationManager locationManager = backgroundGeolocation.getLocationManager();
        // Cancel any pending request.
        if (motionChangeRequest != null) {
            // Outstanding requests are cancelled and updates stopped, so no position from the
            // previous state arrives after the switch.
            locationManager.cancelRequest(motionChangeRequest);
        }
        // Cancel any other pending request
        if (pendingRequest != null) {
            locationManager.cancelRequest(pendingRequest);
        }

        // Cancel everything!
        locationManager.stopUpdatingLocation();

        // The stop timer is always cleared. The heartbeat runs only while stationary, and
        // startHeartbeat itself returns when the interval is 0 or less.
        cancelStopTimeout();
        if (enabled) {
            cancelHeartbeat();
        } else {
            startHeartbeat(Settings.getHeartbeatInterval());
        }

        // The field and the persisted flag are updated before the position request, because
        // MotionChangeCallback.success reads Settings.getIsMoving to decide a pending stop.
        moving = enabled;

        Settings.setIsMoving(moving);

        // Get current position
        motionChangeRequest = locationManager.getMotionChangePosition(new MotionChangeCallback(task));
    }

    @Subscribe (threadMode = ThreadMode.ASYNC)
    public void onChangePaceTask(BackgroundGeolocation.ChangePaceTask task) {
        changeMotionState(task.isMoving(), task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    @Subscribe
    public void onActivityDestroyed(BackgroundGeolocation.ActivityDestroyed event) {
        TSLog.logger.debug(TSLog.header(Constants.decryptString(Constants.decryptStringAlt(""))));
        cancelStopTimeout();
        cancelHeartbeat();
    }

    @Override
    public void onDestroy() {
        // The teardown log line is written only while the stored settings are valid.
        if (Settings.isValid(getApplicationContext())) {
            TSLog.logger.debug(TSLog.header(Constants.decryptString(Constants.decryptStringAlt(""))));
        }
        if (handler != null) {
            // A null token removes every pending callback and message on the handler.
            handler.removeCallbacksAndMessages(null);
        }
        teardown();
        super.onDestroy();
    }

    /**
     * Clears instance so isRunning turns false, leaves the EventBus under the same lock used for
     * registration, lets the adapter release its service resources, cancels both alarms, and drops
     * the adapter reference.
     */
    private void teardown() {
        instance = null;
        destroyed = true;

        EventBus eb = EventBus.getDefault();
        synchronized (eb) {
            if (eb.isRegistered(this)) {
                eb.unregister(this);
            }
        }
        backgroundGeolocation.onDestroyService();

        // Cleanup
        cancelStopTimeout();
        cancelHeartbeat();

        backgroundGeolocation = null;
    }

    /**
     * Hashes the package name joined with two fixed strings, renders the digest with a width of
     * twice its byte count (32 bytes gives 64), and compares it case-insensitively with the
     * manifest key. A null key never matches, and each false return posts a SettingsFailureEvent
     * first.
     */
    private boolean verifySignature(Context context) {
        String packageName = context.getPackageName();

        String licenseKey = readLicenseKey(context);

        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance(Constants.decryptString(Constants.decryptStringAlt("")));
        } catch(NoSuchAlgorithmException e) {
            // Without the digest algorithm the check fails at once, with a failure event naming
            // the package.
            postSettingsFailure(Constants.decryptString(Constants.decryptStringAlt("")), packageName);
            return false;
        }
        // Reached only once a digest instance exists.
        markCheckStarted();

        try {
            String message = packageName + Constants.decryptString(Constants.decryptStringAlt("")) + Constants.decryptString(Constants.decryptStringAlt(""));
            byte[] digest = sha.digest(message.getBytes(Constants.decryptString(Constants.decryptStringAlt(""))));
            // new BigInteger(1, digest) reads the bytes as a positive magnitude, so a leading high
            // bit does not produce a minus sign.
            String hash = String.format(Constants.decryptString(Constants.decryptStringAlt("")) + digest.length * 2 + Constants.decryptString(Constants.decryptStringAlt("")), new BigInteger(1, digest));
            if (hash.equalsIgnoreCase(licenseKey)) { return true; }
        } catch (UnsupportedEncodingException e) {
            TSLog.logger.error(TSLog.error(Constants.decryptString(Constants.decryptStringAlt(""))));
        }
        // Reached on a hash mismatch or after an encoding error.
        postSettingsFailure(Constants.decryptString(Constants.decryptStringAlt("")), packageName);
        return false;
    }

    // Records that the license check has started.
    private void markCheckStarted() { this.checkStarted = true; }

    /**
     * Reads the key from the app's manifest metadata, which requires GET_META_DATA. Absent
     * metadata, a missing key or an unknown package each post a failure event and return null.
     */
    private String readLicenseKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String licenseKey = (metaData != null) ? metaData.getString(Constants.decryptString(Constants.decryptStringAlt(""))) : null;
            if (licenseKey == null) {
                postSettingsFailure(Constants.decryptString(Constants.decryptStringAlt("")), Constants.decryptString(Constants.decryptStringAlt("")));
                return null;
            }
            return licenseKey;
        } catch (PackageManager.NameNotFoundException e) {
            postSettingsFailure(Constants.decryptString(Constants.decryptStringAlt("")), Constants.decryptString(Constants.decryptStringAlt("")) + context.getPackageName());
            return null;
        }
    }

    /**
     * Failures are reported as events instead of being thrown, so verifySignature's callers see
     * only a boolean result.
     */
    private static void postSettingsFailure(String settingName, String reason) {
        EventBus.getDefault().post(new SettingsFailureEvent(settingName, reason));
    }

    /**
     * Looks up a static int flag on ApplicationInfo by reflection and tests it against the app's
     * flags. Any lookup failure leaves the result false, so the signature check still runs.
     */
    private boolean isDebuggable(Context context) {
        boolean isDebuggable = false;
        String appPackageName   = context.getPackageName();

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(appPackageName, 0);
            try{
                Field field = ApplicationInfo.class.getDeclaredField(Constants.decryptString(Constants.decryptStringAlt("")));
                // For a static field the object argument of getInt is ignored, so the field's
                // class-level value is read.
                int debugFlag = field.getInt(field);
                if((appInfo.flags & debugFlag) != 0) {
                    isDebuggable = true;
                }
            } catch(NoSuchFieldException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
            } catch(IllegalAccessException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()));
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isDebuggable;
    }
}
