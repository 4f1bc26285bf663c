/*
 * Turns a JSON object into a circular geofence record and then into a Play services Geofence that
 * never expires. The constructor parses every field once, build derives the transition mask from
 * the three notify flags on each call, and asJson hands back the JSON the record was made from.
 */
package com.dorbefen.locationmanager.geofence;

import com.dorbefen.locationmanager.location.SingleLocationResult;
import com.google.android.gms.location.Geofence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored geofence: a circle around a point, with the transitions it reports.
 */
public class TSGeofence {
    public final String identifier;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final boolean notifyOnEntry;
    private final boolean notifyOnExit;
    private final boolean notifyOnDwell;
    private final int loiteringDelay;
    private final JSONObject json;

    /**
     * Throws JSONException when identifier, latitude, longitude or radius is missing or not
     * numeric; the other keys fall back to their defaults.
     */
    public TSGeofence(JSONObject json) throws JSONException {
        this.identifier = json.getString("identifier");
        this.latitude = json.getDouble("latitude");
        this.longitude = json.getDouble("longitude");
        // The radius is narrowed from double to float here, so any extra precision is lost.
        this.radius = (float) json.getDouble("radius");
        this.notifyOnEntry = json.optBoolean("notifyOnEntry", true);
        this.notifyOnExit = json.optBoolean("notifyOnExit", true);
        this.notifyOnDwell = json.optBoolean("notifyOnDwell", false);
        this.loiteringDelay = json.optInt("loiteringDelay", 0);
        this.json = json;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public Geofence build() {
        // With the default flags (entry and exit on, dwell off) the mask is ENTER | EXIT; with all
        // three flags false it is 0.
        int transitions = (notifyOnEntry ? Geofence.GEOFENCE_TRANSITION_ENTER : 0)
                | (notifyOnExit ? Geofence.GEOFENCE_TRANSITION_EXIT : 0)
                | (notifyOnDwell ? Geofence.GEOFENCE_TRANSITION_DWELL : 0);
        return new Geofence.Builder()
                .setRequestId(identifier)
                .setCircularRegion(latitude, longitude, radius)
                .setTransitionTypes(transitions)
                .setLoiteringDelay(loiteringDelay)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    /**
     * Returns the very object given to the constructor, so later edits to it change this output
     * but not the parsed fields.
     */
    public JSONObject asJson() {
        return json;
    }

    // The hidden-string decoders this package calls, joined to the pair SingleLocationResult holds.
    static String d(String text) {
        return SingleLocationResult.decipher(text);
    }

    static String g(String text) {
        return SingleLocationResult.decrypt(text);
    }
}
