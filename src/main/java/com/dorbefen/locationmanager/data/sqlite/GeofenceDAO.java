/*
 * Keeps geofences in a single SQLite table, one row per identifier, each holding the caller's JSON
 * together with the centre's latitude and longitude. Every caller shares one instance, and its
 * synchronized methods run one at a time on it. Both create methods parse each object through
 * TSGeofence and write it with replace-on-conflict, collecting parse failures in a shared error
 * list that each call empties first. allWithinRadius reads back only the stored JSON, measures
 * each geofence against a point and returns the nearest ones.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.dorbefen.locationmanager.geofence.TSGeofence;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of geofences: one row per identifier, holding its centre and its JSON.
 */
public class GeofenceDAO extends SQLiteOpenHelper {
    private static final String TABLE = "geofences";
    /**
     * Built lazily by getInstance and never released.
     */
    private static GeofenceDAO instance = null;

    /**
     * Holds only the messages from the most recent create call; getErrors hands out this same list
     * without synchronizing.
     */
    private final List<String> errors = new ArrayList<>();

    public static synchronized GeofenceDAO getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance does not hold on to whatever
            // context the first caller passed.
            instance = new GeofenceDAO(context.getApplicationContext());
        }
        return instance;
    }

    private GeofenceDAO(Context context) {
        super(context, "geofences.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on identifier is what lets CONFLICT_REPLACE in insert overwrite an
        // existing geofence.
        db.execSQL("CREATE TABLE " + TABLE + " (identifier TEXT PRIMARY KEY, latitude REAL, longitude REAL, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized int count() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /** Stores the geofence, replacing one of the same identifier; its errors go to {@link #getErrors()}. */
    public synchronized boolean create(JSONObject data) {
        errors.clear();
        return insert(data);
    }

    /** Stores each geofence; returns how many were stored. */
    public synchronized int create(JSONArray geofences) {
        errors.clear();
        int inserted = 0;
        for (int i = 0; i < geofences.length(); i++) {
            JSONObject data = geofences.optJSONObject(i);
            if (data == null) {
                // Records the position in the array so the caller can tell which entry was
                // skipped; the count returned excludes it.
                errors.add("geofence " + i + " is not an object");
            } else if (insert(data)) {
                inserted++;
            }
        }
        return inserted;
    }

    public Iterable<String> getErrors() {
        return errors;
    }

    public synchronized boolean destroy(String identifier) {
        // True only if a row with that identifier existed and was removed.
        return getWritableDatabase().delete(TABLE, "identifier = ?", new String[] {identifier}) > 0;
    }

    public synchronized void destroyAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** The geofences whose circle comes within radius metres of the point, nearest first, at most max. */
    public synchronized List<TSGeofence> allWithinRadius(int radius, double latitude, double longitude, int max) {
        final Map<TSGeofence, Float> distances = new HashMap<>();
        // Reused for every row; distanceBetween writes the metres between the point and the centre
        // into element 0.
        float[] distance = new float[1];
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"json"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                TSGeofence geofence = new TSGeofence(new JSONObject(cursor.getString(0)));
                Location.distanceBetween(latitude, longitude, geofence.getLatitude(), geofence.getLongitude(), distance);
                // The geofence's own radius is subtracted, so its edge rather than its centre is
                // tested: a centre 500 m away with radius 200 gives 300, which passes when radius
                // is 300.
                if (distance[0] - geofence.getRadius() <= radius) {
                    distances.put(geofence, distance[0]);
                }
            }
        } catch (JSONException e) {
            // A stored row whose JSON no longer parses surfaces as an unchecked exception rather
            // than being skipped.
            throw new IllegalStateException(e);
        }
        List<TSGeofence> result = new ArrayList<>(distances.keySet());
        Collections.sort(result, new Comparator<TSGeofence>() {
            @Override
            public int compare(TSGeofence a, TSGeofence b) {
                // Sorts by distance to the centre, not to the edge used in the filter.
                return Float.compare(distances.get(a), distances.get(b));
            }
        });
        // Copies the sublist so the caller gets a standalone list.
        return result.size() > max ? new ArrayList<>(result.subList(0, max)) : result;
    }

    private boolean insert(JSONObject data) {
        try {
            TSGeofence geofence = new TSGeofence(data);
            ContentValues values = new ContentValues();
            values.put("identifier", geofence.identifier);
            values.put("latitude", geofence.getLatitude());
            values.put("longitude", geofence.getLongitude());
            // Stores the caller's JSON text as given; allWithinRadius rebuilds each geofence from
            // this column alone.
            values.put("json", data.toString());
            // insertWithOnConflict returns -1 on failure, so any row id counts as stored.
            return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) > -1;
        } catch (JSONException e) {
            // Returning false keeps the array version's count from including this entry.
            errors.add(e.getMessage());
            return false;
        }
    }
}
