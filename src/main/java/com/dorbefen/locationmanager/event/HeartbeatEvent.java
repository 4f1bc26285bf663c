package com.dorbefen.locationmanager.event;

/**
 * EventBus event with no payload.
 */
public class HeartbeatEvent {
}
