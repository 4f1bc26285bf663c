/*
 * Runs the GpsSettings plug-in through Cordova's bridge in AppHost and checks both the reply
 * message and what the app started.
 */
package com.bramenia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.evrabex.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsSettingsTest {

    @Test
    public void launchOpensTheLocationSourceSettingsInANewTask() throws Exception {
        try (AppHost host = new AppHost()) {
            // Each test builds a new host whose call counter starts at 0, so the callback id is
            // GpsSettings1; "S" and "0" mean success without keeping the callback.
            assertEquals("S01 GpsSettings1 sOK", host.reply("GpsSettings", "launch", "[]"));
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
            assertEquals("[intent started: Intent { act=android.settings.LOCATION_SOURCE_SETTINGS flg=0x10000000 }]",
                    host.shown.toString());
        }
    }

    @Test
    public void anyOtherActionIsRefused() throws Exception {
        try (AppHost host = new AppHost()) {
            assertEquals("F07 GpsSettings1 sInvalid action", host.reply("GpsSettings", "open", "[]"));
            // A refused action starts nothing and shows nothing.
            assertTrue(host.shown.isEmpty());
        }
    }
}
