package com.dorbefen.locationmanager.event;

/**
 * EventBus event: a setting the library needs is missing or wrong.
 */
public class SettingsFailureEvent {
    private final String settingName;
    private final String reason;

    public SettingsFailureEvent(String settingName, String reason) {
        this.settingName = settingName;
        this.reason = reason;
    }
}
