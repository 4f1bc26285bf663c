package com.dorbefen.locationmanager.location;

import android.location.Location;

import com.dorbefen.locationmanager.adapter.TSCallback;
import com.google.android.gms.location.LocationListener;

import org.greenrobot.eventbus.EventBus;

/**
 * A pending one-off location request of {@link TSLocationManager}: it takes the most accurate of
 * its samples, posts it as a {@link SingleLocationResult} and answers its callback, if any.
 */
public class SingleLocationRequest implements LocationListener {
    private final TSLocationManager manager;
    private final int id;
    private final int samples;
    private final TSCallback callback;
    private Location best;
    private int received;

    SingleLocationRequest(TSLocationManager manager, int id, int samples, TSCallback callback) {
        this.manager = manager;
        this.id = id;
        this.samples = samples;
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (best == null || location.getAccuracy() < best.getAccuracy()) {
            best = location;
        }
        if (++received < samples) {
            return;
        }
        manager.finish(this, best);
        EventBus.getDefault().post(new SingleLocationResult(id, best));
        if (callback != null) {
            callback.success(new TSLocation(best).renderJson());
        }
    }

    void fail(String error) {
        if (callback != null) {
            callback.error(error);
        }
    }
}
