/*
 * Keeps a single process-wide manager that starts high-accuracy fused-provider requests on the
 * main looper and tracks the live ones in a list. Each request gets an increasing id and is itself
 * the listener handed to the provider; when it completes it calls finish, which records the
 * location and cancels it, and cancel removes it from the list and from the provider. Every method
 * that touches the list or the last location synchronizes on the manager, and a start that throws
 * removes the request again and fails it.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;
import android.os.Looper;

import com.dorbefen.locationmanager.adapter.TSCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the fused location provider for one-off positions and keeps the last good one.
 */
public class TSLocationManager {
    private static TSLocationManager instance;

    private final GoogleApiClient apiClient;
    private final List<SingleLocationRequest> requests = new ArrayList<>();
    /**
     * Written only by finish, so it stays null until some request completes.
     */
    private Location lastGoodLocation;
    /**
     * Pre-incremented in request, so the first id handed out is 1.
     */
    private int lastRequestId = 0;

    /**
     * Only the first caller's client is kept; later calls get the same instance whatever client
     * they pass.
     */
    public static synchronized TSLocationManager getInstance(GoogleApiClient apiClient) {
        if (instance == null) {
            instance = new TSLocationManager(apiClient);
        }
        return instance;
    }

    private TSLocationManager(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public Location getLastGoodLocation() {
        return lastGoodLocation;
    }

    /** The best of this many samples. */
    public SingleLocationRequest getCurrentPosition(int samples) {
        // The sample count becomes the provider's update limit; no callback is attached.
        return request(samples, null);
    }

    /** The position at a change of motion state, answered to the callback. */
    public SingleLocationRequest getMotionChangePosition(TSCallback callback) {
        // One update, answered to the given callback.
        return request(1, callback);
    }

    public synchronized void cancelRequest(SingleLocationRequest request) {
        // remove returns false for a request not in the list, so a second cancel, or a cancel
        // after a failed start, makes no provider call; the connection check keeps a disconnected
        // client from being asked.
        if (requests.remove(request) && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, request);
        }
    }

    public synchronized void stopUpdatingLocation() {
        // Iterates over a copy because cancelRequest removes from requests, which would break
        // iteration over the live list.
        for (SingleLocationRequest request : new ArrayList<>(requests)) {
            cancelRequest(request);
        }
    }

    synchronized void finish(SingleLocationRequest request, Location best) {
        // Overwritten with whatever the request chose, before the request is cancelled.
        lastGoodLocation = best;
        cancelRequest(request);
    }

    private synchronized SingleLocationRequest request(int samples, TSCallback callback) {
        // The request is listed before the provider call so cancel and finish can find it.
        SingleLocationRequest request = new SingleLocationRequest(this, ++lastRequestId, samples, callback);
        requests.add(request);
        // setNumUpdates ends delivery after that many fixes, e.g. 3 samples gives at most three;
        // fastest interval 0 accepts fixes sooner than the one-second interval.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(0)
                .setNumUpdates(samples);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, request, Looper.getMainLooper());
        } catch (IllegalStateException | SecurityException e) {
            requests.remove(request);
            request.fail(e.getMessage());
        }
        return request;
    }
}
