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

public class ScheduleAlarmService extends IntentService {

    public static String ACTION = ScheduleEvent.decode(TSScheduleManager.decrypt(""));

    public ScheduleAlarmService() {
        super(ScheduleEvent.decode(TSScheduleManager.decrypt("")));
    }

    /**
     * Handles a scheduled alarm: applies the enabled state carried by the intent,
     * schedules the next alarm and starts or stops the location service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Boolean enabled = intent.getBooleanExtra(ScheduleEvent.decode(TSScheduleManager.decrypt("")), false);

        BackgroundGeolocation.getInstance(getApplicationContext(), intent);
        Settings.load(getApplicationContext());

        if (!Settings.getSchedulerEnabled()) {
            TSLog.logger.warn(TSLog.warn(ScheduleEvent.decode(TSScheduleManager.decrypt(""))));
            stopSelf();
            return;
        }

        TSLog.logger.info(TSLog.header(ScheduleEvent.decode(TSScheduleManager.decrypt("")) + enabled));

        Settings.setEnabled(enabled);

        Calendar now = Calendar.getInstance(Locale.US);
        TSScheduleManager.getInstance().scheduleNext(getApplicationContext(), now, Settings.getEnabled());

        Intent service = new Intent(this, BackgroundGeolocationService.class);
        if (enabled) {
            // Start the location service unless it is already running.
            if (!BackgroundGeolocationService.isRunning()) {
                startService(service);
            }
        } else {
            Settings.setIsMoving(false);
            // Stop the location service.
            stopService(service);
        }

        // Broadcast new schedule event.
        EventBus.getDefault().post(new ScheduleEvent(enabled));
    }
}
