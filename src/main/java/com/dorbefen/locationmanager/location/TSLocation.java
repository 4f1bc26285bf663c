/*
 * Wraps an Android Location with a random UUID and a UTC timestamp string, both fixed when the
 * wrapper is built, and renders them with the coordinates as a fresh JSON object on each
 * renderJson call.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A recorded location as the store keeps it: a uuid, an ISO-8601 UTC timestamp and its JSON.
 */
public class TSLocation {
    private final Location location;
    private final String uuid;
    private final String timestamp;

    public TSLocation(Location location) {
        this.location = location;
        // Each wrapper draws a new random UUID, so wrapping the same Location twice gives two
        // distinct ids.
        this.uuid = UUID.randomUUID().toString();
        // The pattern writes a literal Z, so the UTC zone set on the next line is what makes it
        // true; without it the device's local wall time would be printed under a Z.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timestamp = iso.format(new Date(location.getTime()));
    }

    public String getUUID() {
        return uuid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The "heading" key takes the Location's bearing. org.json rejects NaN or infinite doubles
     * with JSONException, which is rethrown unchecked, so a caller sees IllegalStateException
     * rather than a checked exception.
     */
    public JSONObject renderJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("timestamp", timestamp);
            JSONObject coords = new JSONObject();
            coords.put("latitude", location.getLatitude());
            coords.put("longitude", location.getLongitude());
            coords.put("accuracy", location.getAccuracy());
            coords.put("speed", location.getSpeed());
            coords.put("heading", location.getBearing());
            coords.put("altitude", location.getAltitude());
            json.put("coords", coords);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
