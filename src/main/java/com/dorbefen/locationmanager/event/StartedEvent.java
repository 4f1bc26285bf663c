package com.dorbefen.locationmanager.event;

/**
 * EventBus event: the tracking service started (true) or refused to start (false).
 */
public class StartedEvent {
    private final boolean started;

    public StartedEvent(boolean started) {
        this.started = started;
    }
}
