/*
 * Checks the repeating alarms that exist once the application is up; no call in this test
 * schedules them. The scheduled alarms are read from Robolectric's AlarmManager shadow and keyed
 * by the class name of the component each PendingIntent targets. Then the type, interval and first
 * trigger of the two update-check alarms are checked.
 */
package com.ralvania.android.data_layer.services;

import android.app.AlarmManager;
import android.app.Application;

import com.ralvania.android.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RepeatingAlarmsCreatorTest {

    @Test
    public void theAppsStartSetsTheUpdateCheckAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keyed by target class: if two alarms target the same class, the later one in the
            // list replaces the earlier.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm);
        }

        ShadowAlarmManager.ScheduledAlarm wifi = alarms.get(FileUpdateOverWifiService.class.getName());
        assertEquals(AlarmManager.RTC_WAKEUP, wifi.type);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, wifi.interval);
        long inFifteenMinutes = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15);
        // The first trigger must fall within one minute of fifteen minutes from now, which allows
        // for the time between scheduling and this check.
        assertTrue(Math.abs(wifi.triggerAtTime - inFifteenMinutes) < TimeUnit.MINUTES.toMillis(1));

        ShadowAlarmManager.ScheduledAlarm night = alarms.get(FileUpdateCheckerOverNightService.class.getName());
        assertEquals(AlarmManager.RTC_WAKEUP, night.type);
        assertEquals(AlarmManager.INTERVAL_DAY, night.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(night.triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The nightly alarm first fires on the next day at exactly 02:00. Seconds are not
        // compared.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }
}
