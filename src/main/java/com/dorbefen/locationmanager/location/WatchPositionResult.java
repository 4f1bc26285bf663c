package com.dorbefen.locationmanager.location;

import android.location.Location;

/**
 * EventBus event: a location delivered for a watchPosition request.
 */
public class WatchPositionResult {
    private final Location location;

    public WatchPositionResult(Location location) {
        this.location = location;
    }
}
