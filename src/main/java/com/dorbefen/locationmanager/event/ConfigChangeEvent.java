package com.dorbefen.locationmanager.event;

import android.content.Context;

/**
 * EventBus event: the configuration changed; Settings.changed(key) tells which keys.
 */
public class ConfigChangeEvent {
    private final Context context;

    public ConfigChangeEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
