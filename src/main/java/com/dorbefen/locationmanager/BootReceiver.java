/*
 * Reacts to a system broadcast by first creating the BackgroundGeolocation adapter, then logging
 * the package name and action in a boxed log entry. Two specific actions both lead to
 * handleBootCompleted, which restarts the scheduler and tracking according to stored Settings.
 */
package com.dorbefen.locationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Initialize adapter.
        BackgroundGeolocation.getInstance(context, intent);

        // The action must be non-null, because equalsIgnoreCase is called on it below.
        String action = intent.getAction();

        StringBuffer sb = new StringBuffer();
        sb.append(TSLog.header(Constants.decryptString(Constants.decryptStringAlt(""))+context.getPackageName()));
        sb.append(TSLog.boxRow(action));
        TSLog.logger.info(sb.toString());

        if (action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
            handleBootCompleted(context, intent);
        } else if (action.equalsIgnoreCase(Constants.decryptString(Constants.decryptStringAlt("")))) {
            handleBootCompleted(context, intent);
        }
    }

    private void handleBootCompleted(Context context, Intent intent) {
        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(context, intent);
        // stopOnTerminate is checked before startOnBoot and wins, so nothing restarts when it is
        // set. When both startOnBoot and the scheduler are on, the schedule starts first, and
        // tracking also starts if enabled.
        if (Settings.getStopOnTerminate()) {
            TSLog.logger.warn(Constants.decryptString(Constants.decryptStringAlt("")));
            return;
        }
        if (Settings.getStartOnBoot()) {
            Settings.print();
            if (Settings.getSchedulerEnabled()) {
                bgGeo.startSchedule();
            }
            if (Settings.getEnabled()) {
                bgGeo.startOnBoot();
            }
        }
    }
}
