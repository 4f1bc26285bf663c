/*
 * Keeps stored geofences registered with the Google Play services geofencing API, limited to up to
 * maxResults of those within the configured proximity radius of the latest location. Locations
 * arrive through onLocationChanged, which uses the motion state and the time since the last
 * evaluation to decide whether to call evaluateGeofences. That method compares the nearby
 * geofences with activeIds, unregisters those no longer nearby and registers new ones with a
 * PendingIntent for GeofenceService. It then reports the added and removed lists to callbacks and
 * as a broadcast. Store edits go through scheduleReset, a debounced task that reloads storedCount
 * and re-evaluates; nothing is evaluated until start is called.
 */
package com.dorbefen.locationmanager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSCallback;
import com.dorbefen.locationmanager.data.sqlite.GeofenceDAO;
import com.dorbefen.locationmanager.event.ConfigChangeEvent;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceManager {
    private static String tag = TSGeofence.g(TSGeofence.d(""));
    /**
     * Caps each allWithinRadius query, so one evaluation leaves at most 100 identifiers in
     * activeIds.
     */
    private static int maxResults = 100;
    /**
     * Set by getInstance and cleared by destroy; the public constructor does not set it.
     */
    private static GeofenceManager instance = null;

    private static long retryIntervalMs = 1000;

    private Context context;
    private GoogleApiClient apiClient;
    /**
     * Identifiers this manager has registered with the geofencing API; evaluateGeofences rebuilds
     * it, and start and tearDown empty it.
     */
    private List<String> activeIds;
    private Location lastLocation;
    /**
     * Time of the last evaluated location, not the last received one; the moving-state throttle
     * measures from it.
     */
    private Long lastLocationTime;
    private long locationIntervalMs;
    private boolean lastMoving;
    /**
     * While false, the next evaluation reports every nearby geofence as added, including ones
     * already monitored; every completed evaluation sets it true.
     */
    private boolean updateSent;
    /**
     * Cached count of stored geofences; zero makes onLocationChanged skip evaluation entirely.
     */
    private int storedCount;
    private List<TSCallback> callbacks = new ArrayList<>();
    private Handler handler;
    private String label;

    /**
     * Posted on the Handler by scheduleReset; it moves the database count and the evaluation onto
     * an AsyncTask instead of running them on the Handler's thread.
     */
    private class ResetTask implements Runnable {
        @Override
        public void run() {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    synchronized (GeofenceManager.this) {
                        // Clearing resetTask under the manager lock makes the next scheduleReset
                        // build and post a fresh task rather than reuse this finished one.
                        if (resetTask != null) {
                            handler.removeCallbacks(resetTask);
                            resetTask = null;
                        }
                    }

                    // Reload stored count.
                    storedCount = GeofenceDAO.getInstance(context).count();

                    // Re-evaluate active-geofences against ProximityRadius.
                    if (started && (lastLocation != null)) {
                        // Called outside the lock, since evaluateGeofences takes the same lock
                        // itself.
                        evaluateGeofences(lastLocation);
                    }
                    return null;
                }
            }.execute();
        }
    };

    private Runnable resetTask;
    private long debounceDelayMs;
    private ArrayList<String> pendingIds = new ArrayList<>();
    private PendingIntent pendingIntent;
    private boolean started;

    /**
     * Only the first call's context and apiClient are used; later arguments are ignored until
     * destroy clears the instance. The application context is stored, not the one passed in.
     */
    public static GeofenceManager getInstance(Context context, GoogleApiClient apiClient) {
        if (instance == null) {
            instance = new GeofenceManager(context.getApplicationContext(), apiClient);
        }
        return instance;
    }
    public GeofenceManager(Context context, GoogleApiClient apiClient) {
        this.context = context;
        this.apiClient = apiClient;
        this.handler = new Handler();
        locationIntervalMs = 30000L;
        debounceDelayMs = 250;
        lastMoving = false;
        started = false;
        updateSent = false;
        // Read synchronously on the constructing thread, so storedCount is valid before any
        // location arrives.
        storedCount = GeofenceDAO.getInstance(context).count();
        activeIds = new ArrayList<>();
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Runs on an EventBus background thread and re-evaluates only when the checked setting
     * changed.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onConfigChange(ConfigChangeEvent event) {
        if (Settings.changed(TSGeofence.g(TSGeofence.d("")))) {
            reevaluate();
        }
    }

    /**
     * Does not evaluate by itself; emptying activeIds and updateSent makes the next evaluation
     * register and report all nearby geofences as new.
     */
    public synchronized void start() {
        started = true;
        updateSent = false;
        activeIds.clear();
    }

    /**
     * With lastLocation null, reevaluate does nothing and the next onLocationChanged is handled as
     * a very first location.
     */
    public synchronized void stop() {
        started = false;
        this.lastLocation = null;
        this.lastLocationTime = null;
        tearDown();
    }

    /**
     * Only a matching action registers the callback; restart then re-evaluates so the new callback
     * receives the full nearby set, if a location is known.
     */
    public synchronized void addCallback(String action, TSCallback callback) {
        if (action.equalsIgnoreCase(TSGeofence.g(TSGeofence.d("")))) {
            callbacks.add(callback);
            this.restart();
        }
    }

    public synchronized void clearCallbacks() {
        callbacks.clear();
    }

    public void createGeofence(JSONObject data, TSCallback callback) {
        GeofenceDAO dao = GeofenceDAO.getInstance(context);
        // Scheduled before validation, so a reset runs even when the insert fails.
        this.scheduleReset();

        String identifier = "";

        try {
            identifier = data.getString(TSGeofence.g(TSGeofence.d("")));
        } catch (JSONException e) {
            // A missing identifier key fails the call before anything is written.
            callback.error(e.getMessage());
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
            return;
        }

        if (dao.create(data)) {
            callback.success(identifier);
        } else {
            // DAO errors are joined with no separator.
            StringBuffer sb = new StringBuffer();
            for (String error: dao.getErrors()) {
                sb.append(error);
            }

            callback.error(sb.toString());
        }
    }

    public void createGeofences(JSONArray geofences, TSCallback callback) {
        // An empty array is rejected without touching the store or scheduling a reset.
        if (geofences.length() == 0) {
            callback.error(TSGeofence.g(TSGeofence.d("")));
            return;
        }
        GeofenceDAO dao = GeofenceDAO.getInstance(context);
        int inserted = dao.create(geofences);

        scheduleReset();

        // Any insert counts as success, so a partly inserted batch still reports success.
        if (inserted > 0) {
            callback.success(true);
        } else {
            callback.error(TSGeofence.g(TSGeofence.d("")));
        }
    }

    public void removeGeofence(String identifier, TSCallback callback) {
        // Remove from db and update activeGeofences.
        boolean result = GeofenceDAO.getInstance(context).destroy(identifier);
        if (result) {
            callback.success(identifier);
        } else {
            callback.error(TSGeofence.g(TSGeofence.d("")) + identifier + TSGeofence.g(TSGeofence.d("")));
        }
        // Scheduled whether or not the delete succeeded.
        scheduleReset();
    }

    public void removeGeofences(JSONArray identifiers, TSCallback callback) {
        GeofenceDAO dao = GeofenceDAO.getInstance(context);
        // identifiers.length == 0:  destroy all.
        if (identifiers.length() == 0) {
            dao.destroyAll();
            callback.success(true);
        } else {
            try {
                // Results of destroy are ignored; an exception reading an identifier stops the
                // loop, and identifiers before it stay deleted.
                for (int i = 0; i < identifiers.length(); i++) {
                    dao.destroy(identifiers.getString(i));
                }
                callback.success(true);
            } catch (Exception e) {
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
                callback.error(e.getMessage());
            }
        }
        scheduleReset();
    }

    /**
     * Every time we receive a location-update from LocationService, check to see if we need to
     * re-evaluate our geofences against this new proximity centre.
     */
    public void onLocationChanged(Location location, boolean moving) {
        // Before start, or with nothing stored, only the location is kept so reevaluate has a
        // centre later.
        if (!started) {
            lastLocation = location;
            return;
        } else if (storedCount == 0) {
            lastLocation = location;
            return;
        }

        boolean movingChanged = (moving != lastMoving);
        // A null lastLocationTime counts as sufficient; e.g. last evaluation at 100000 and a fix
        // at 125000 gives 25000 < 30000, so no timed evaluation, while 130000 would qualify.
        Long elapsed = location.getTime() - ((lastLocationTime == null) ? 0: lastLocationTime);
        boolean sufficientInterval = (lastLocationTime == null || (elapsed >= locationIntervalMs));
        lastMoving = moving;

        // Evaluates when moving and the interval has passed, or when motion state flips either
        // way; a stationary device with unchanged state is evaluated only for its first location.
        if ((moving && sufficientInterval) || movingChanged) {
            this.evaluateGeofences(location);
        } else if (lastLocation == null) {
            // Very first location is received:  always evaluate geofences and update state.
            lastLocation = location;
            this.evaluateGeofences(location);
        }
        lastLocation = location;
    }

    /**
     * Restarts geofence-monitoring for new or changed geofences in the data-store.
     */
    public void restart() {
        // Clearing updateSent makes the next evaluation report every nearby geofence as added.
        updateSent = false;
        reevaluate();
    }

    /**
     * Allows re-evaluating registered geofences against the last known location.
     */
    public void reevaluate() {
        if (lastLocation != null) {
            evaluateGeofences(lastLocation);
        }
    }

    /**
    * Evaluates stored geofences within ProximityRadius of the location: keeps the ones already
    * monitored, removes monitored ones that are no longer nearby and adds the new nearby ones.
    */
    private synchronized void evaluateGeofences(Location location) {
        if (!started) {
            TSLog.logger.warn(TSLog.warn(TSGeofence.g(TSGeofence.d(""))));
            return;
        }

        if (location == null) {
            TSLog.logger.warn(TSLog.warn(TSGeofence.g(TSGeofence.d(""))));
            return;
        }
        // Set here, so the interval in onLocationChanged is measured from the last evaluation.
        lastLocationTime = location.getTime();
        List<TSGeofence> activeGeofences = GeofenceDAO.getInstance(context)
            .allWithinRadius(Settings.getGeofenceProximityRadius(), location.getLatitude(), location.getLongitude(), maxResults);

        // Monitored identifiers that are no longer within ProximityRadius.  Need to be removed.
        List<String> removeIds = new ArrayList<>();

        // Map identifiers to nearby geofences.
        HashMap<String, TSGeofence> geofencesMap = new HashMap<>();
        for (TSGeofence geofence : activeGeofences) {
            geofencesMap.put(geofence.identifier, geofence);
        }

        List<TSGeofence> geofencesToSend = new ArrayList<>();
        // geofencesToSend starts with every nearby geofence only on a full report; otherwise it
        // gets only newly registered ones below.
        if (!updateSent) {
            for (TSGeofence g : activeGeofences) {
                geofencesToSend.add(g);
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append(TSLog.header(TSGeofence.g(TSGeofence.d("")) + activeGeofences.size() + TSGeofence.g(TSGeofence.d("")) + storedCount + TSGeofence.g(TSGeofence.d("")) + Settings.getGeofenceProximityRadius() + TSGeofence.g(TSGeofence.d(""))));

        // Drops already-monitored geofences from activeGeofences, leaving only new ones to
        // register. Example: activeIds [A, B] and nearby [B, C] keep B, remove A and add C.
        for(String id : activeIds) {
            if (geofencesMap.containsKey(id)) {
                // This one is still active.  We're already monitoring it.
                activeGeofences.remove(geofencesMap.get(id));
                sb.append(TSLog.boxRow(TSGeofence.g(TSGeofence.d("")) + id));
            } else {
                removeIds.add(id); // This one is no longer within ProximityRadius, remove it from API.
            }
        }

        // Remove geofences no longer nearby from GoogleApi.
        if (removeIds.size() > 0) {
            LocationServices.GeofencingApi.removeGeofences(apiClient, removeIds);
            for (String id: removeIds) {
                sb.append(TSLog.boxRow(TSGeofence.g(TSGeofence.d("")) + id));
                // Removed after the loop over activeIds has finished, not during it.
                activeIds.remove(id);
            }
        }

        // Add new active geofences to Google API for monitoring.
        if (activeGeofences.size() > 0) {
            // Build and add a GeofencingRequest
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

            // What to do if device is already inside a geofence at time of re-monitoring.
            if (Settings.getGeofenceInitialTriggerEntry()) {
                builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            } else {
                // Zero asks for no initial trigger, so being inside a geofence at registration
                // fires nothing.
                builder.setInitialTrigger(0);
            }

            for (TSGeofence r : activeGeofences) {
                // Skips geofences already queued for a full report, so none are listed twice.
                if (!geofencesToSend.contains(r)) {
                    geofencesToSend.add(r);
                }
                activeIds.add(r.identifier);
                sb.append(TSLog.boxRow(TSGeofence.g(TSGeofence.d("")) + r.identifier));

                builder.addGeofence(r.build());
            }
            GeofencingRequest geofencingRequest = builder.build();

            Intent intent = new Intent(context, GeofenceService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
            // which lets tearDown unregister everything through it.
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // A SecurityException is logged and the evaluation continues to reporting.
                LocationServices.GeofencingApi.addGeofences(apiClient, geofencingRequest, pendingIntent);
            } catch (SecurityException e) {
                TSLog.logger.error(TSLog.error(TSGeofence.g(TSGeofence.d("")) + e.getMessage()), e);
            }
        }
        sb.append(TSGeofence.g(TSGeofence.d("")));
        TSLog.logger.debug(sb.toString());
        updateSent = true;

        // Don't send an event to clients unless we removed or added something.
        if (((removeIds.size() + geofencesToSend.size()) == 0) && (storedCount > 0)) {
            return;
        }

        JSONArray added = new JSONArray();
        JSONArray removed = new JSONArray();
        JSONObject params = new JSONObject();

        try {
            for (String id: removeIds) {
                removed.put(id);
            }
            for (TSGeofence r: geofencesToSend) {
                added.put(r.asJson());
            }
            params.put(TSGeofence.g(TSGeofence.d("")), added);
            params.put(TSGeofence.g(TSGeofence.d("")), removed);

            // Callbacks run while this manager's lock is held, since the method is synchronized.
            for (TSCallback callback : callbacks) {
                callback.success(params);
            }

            Intent broadcastIntent = new Intent();
            // The broadcast carries the same arrays as the callbacks, serialized as JSON strings.
            broadcastIntent.setAction(BackgroundGeolocation.getBroadcastAction(TSGeofence.g(TSGeofence.d(""))));
            broadcastIntent.putExtra(TSGeofence.g(TSGeofence.d("")), added.toString());
            broadcastIntent.putExtra(TSGeofence.g(TSGeofence.d("")), removed.toString());

            this.context.sendBroadcast(broadcastIntent);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }
    }

    private void tearDown() {
        activeIds.clear();
        // Registrations are removed only while the client is connected; otherwise pendingIntent is
        // kept.
        if ((pendingIntent != null) && (apiClient != null) && apiClient.isConnected()) {
            TSLog.logger.debug(TSLog.off(TSGeofence.g(TSGeofence.d(""))));
            LocationServices.GeofencingApi.removeGeofences(apiClient, pendingIntent);
            pendingIntent = null;
        }

        // Fire off empty geofence events to any callbacks.
        if (!callbacks.isEmpty()) {
            Iterator<TSCallback> callbackIterator = callbacks.iterator();
            JSONArray added = new JSONArray();
            JSONArray removed = new JSONArray();
            JSONObject params = new JSONObject();
            try {
                params.put(TSGeofence.g(TSGeofence.d("")), added);
                params.put(TSGeofence.g(TSGeofence.d("")), removed);
                while (callbackIterator.hasNext()) {
                    callbackIterator.next().success(params);
                }
            } catch (JSONException e) {
                TSLog.logger.error(TSLog.error(e.getMessage()), e);
            }
        }
    }

    /**
     * Each call cancels the pending task and reposts it, so a burst of edits within 250 ms
     * produces one reset 250 ms after the last edit.
     */
    private synchronized void scheduleReset() {
        if (resetTask != null) {
            handler.removeCallbacks(resetTask);
        } else {
            resetTask = new ResetTask();
        }
        handler.postDelayed(resetTask, debounceDelayMs);
    }

    /**
     * After this, getInstance builds a new manager and this one no longer receives config events.
     */
    public void destroy() {
        stop();
        apiClient = null;
        instance = null;
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }
}
