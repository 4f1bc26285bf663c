/*
 * Declares the operations on recorded locations: listing all rows or a limited locked batch,
 * reading the first, unlocking, persisting from a TSLocation or from JSON, pruning by a
 * millisecond count, deleting, clearing, counting and closing.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;

import java.util.List;

/**
 * The store of recorded locations, each row a {@link LocationModel}.
 */
public interface LocationDAO {
    List<LocationModel> all();

    List<LocationModel> allWithLocking(Integer limit);

    LocationModel first();

    boolean unlock(LocationModel location);

    boolean unlock(List<LocationModel> locations);

    boolean unlock();

    boolean persist(TSLocation location);

    boolean persist(JSONObject location);

    void prune(int millis);

    boolean destroy(LocationModel location);

    void destroyAll(List<LocationModel> locations);

    boolean clear();

    int count();

    void close();
}
