/*
 * Handles an alarm intent by switching tracking on or off according to its boolean extra. It loads
 * settings, stops early if the scheduler is disabled, stores the new enabled state, books the next
 * alarm, starts or stops the location service and broadcasts a ScheduleEvent. Settings must be
 * loaded before any getter is read, and setEnabled runs before scheduleNext because scheduleNext
 * receives Settings.getEnabled().
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.IntentService;
import android.content.Intent;

import com.dorbefen.locationmanager.BackgroundGeolocationService;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Worker intent-service for handling events fired by AlarmManager.
 * Responsible for starting or stopping tracking.
 */

public class ScheduleAlarmService extends IntentService {

    public static String ACTION = ScheduleEvent.decode(TSScheduleManager.decrypt(""));

    public ScheduleAlarmService() {
        super(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // We'll always enable on schedule-start, disable on schedule-stop.
        Boolean enabled = intent.getBooleanExtra(ScheduleEvent.decode(TSScheduleManager.decrypt("")), false);

        BackgroundGeolocation.getInstance(getApplicationContext(), intent);

        Settings.load(this.getApplicationContext());

        // When the scheduler is off, nothing is changed or rescheduled, so no further alarm is
        // booked from this call.
        if (!Settings.getSchedulerEnabled()) {
            TSLog.logger.warn(TSLog.warn(ScheduleEvent.decode(TSScheduleManager.decrypt(""))));
            stopSelf();
            return;
        }

        TSLog.logger.info(TSLog.header(ScheduleEvent.decode(TSScheduleManager.decrypt("")) + enabled));

        Settings.setEnabled(enabled);

        // Reschedule the next event (stop / start).
        TSScheduleManager.getInstance().scheduleNext(this.getApplicationContext(), Calendar.getInstance(Locale.US), Settings.getEnabled());

        Intent locationService = new Intent(this, BackgroundGeolocationService.class);

        // Starting is skipped when the service already runs, so a repeated start alarm sends no
        // second start command.
        if (enabled) {
            // Start service!
            if (!BackgroundGeolocationService.isRunning()) {
                startService(locationService);
            }
        } else {
            // Stop service!
            Settings.setIsMoving(false);
            stopService(locationService);

        }

        // Posted on the default EventBus after the service call, for both start and stop.
        EventBus.getDefault().post(new ScheduleEvent(enabled));
    }
    
}
