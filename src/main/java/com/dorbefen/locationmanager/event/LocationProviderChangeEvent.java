package com.dorbefen.locationmanager.event;

/**
 * EventBus event: the device's location provider was switched on or off.
 */
public class LocationProviderChangeEvent {
    private final boolean enabled;

    public LocationProviderChangeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
