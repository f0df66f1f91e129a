/*
 * Checks the overnight update check. While today's paper matches the server, firing its alarm
 * schedules a fifteen-minute repeating poll and starts no forced download. Once the device's paper
 * date falls behind, the next firing starts a forced MainLoader run, ends the poll and leaves only
 * the daily alarm. alarmIntervals reads Robolectric's scheduled alarms and keeps those whose
 * PendingIntent targets this service. Helpers from FileUpdateOverWifiServiceTest put the device on
 * Wi-Fi and charging and download today's paper first.
 */
package com.ralvania.android.data_layer.services;

import android.app.AlarmManager;
import android.app.Application;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.ralvania.android.data_layer.services.FileUpdateOverWifiServiceTest.downloadToday;
import static com.ralvania.android.data_layer.services.FileUpdateOverWifiServiceTest.loaderStarts;
import static com.ralvania.android.data_layer.services.FileUpdateOverWifiServiceTest.onWifiAndCharging;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FileUpdateCheckerOverNightServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intervals of the alarms set for this service, sorted.
     */
    private List<Long> alarmIntervals() {
        List<Long> intervals = new ArrayList<>();
        // Alarms for other services are skipped by matching the class name in the intent that each
        // alarm's PendingIntent carries.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(FileUpdateCheckerOverNightService.class.getName())) {
                intervals.add(alarm.interval);
            }
        }
        // Sorting puts the fifteen-minute interval ahead of the daily one, so index 0 is the poll
        // whenever both exist.
        Collections.sort(intervals);
        return intervals;
    }

    @Test
    public void theNightCheckPollsUntilTheDateOrVersionChangesThenForcesADownload() throws Exception {
        AppHost host = new AppHost();
        onWifiAndCharging(app);
        downloadToday(app, host);

        // The number of services started so far marks where the count of new MainLoader starts
        // begins.
        int unchanged = host.startedServices().size();
        host.fireAlarms(FileUpdateCheckerOverNightService.class);
        // Two alarms after the first firing: the daily one and the new fifteen-minute poll.
        host.runUntil(() -> alarmIntervals().size() == 2, 30000);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, (long) alarmIntervals().get(0));
        assertEquals(0, loaderStarts(host, unchanged, true));
        // the next check comes in fifteen minutes, not at once
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.interval == AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
                // A first trigger at least fourteen minutes away, allowing 60000 ms of slack,
                // shows that the poll doesn't fire at once.
                assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > AlarmManager.INTERVAL_FIFTEEN_MINUTES - 60000);
            }
        }

        // the paper on the device is of the day before the server's
        SharedPrefsUtil.getInstance().savePdfPagesDate(app, "2026-12-14");
        // Saving 2026-12-14 against the server's 2026-12-15 makes the dates differ, which the next
        // check treats as a change.
        int changed = host.startedServices().size();
        host.fireAlarms(FileUpdateCheckerOverNightService.class);
        host.runUntil(() -> loaderStarts(host, changed, true) > 0, 30000);
        // the fifteen-minute polling ends; the daily alarm stays
        assertEquals(Collections.singletonList(AlarmManager.INTERVAL_DAY), alarmIntervals());
        // The forced run ends with the device's current date moved to the server's.
        host.runUntil(() -> "2026-12-15".equals(SharedPrefsUtil.getInstance().getCurrentPdfPagesDate(app)), 30000);
    }
}
