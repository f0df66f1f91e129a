/*
 * Checks the pre-roll counter and its daily reset alarm. Building a PreRollSharePrefUtils sets an
 * alarm aimed at ClearPreRollCounter if none is marked as set, and increase returns the new count.
 * Firing the alarm through the host puts the count back to 1 and clears the mark. resetAlarms
 * filters the scheduled alarms in the AlarmManager shadow down to those aimed at
 * ClearPreRollCounter.
 */
package com.ralvania.android.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.utils.PreRollSharePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClearPreRollCounterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<ShadowAlarmManager.ScheduledAlarm> resetAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ClearPreRollCounter.class.getName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    @Test
    public void theMidnightAlarmResetsTheCounterAndIsSetAgain() throws Exception {
        AppHost host = new AppHost();
        PreRollSharePrefUtils preRolls = new PreRollSharePrefUtils(app);
        // The count starts at 1 here, so the first increase returns 2 and the second returns 3.
        assertEquals(2, preRolls.increase());
        assertEquals(3, preRolls.increase());

        List<ShadowAlarmManager.ScheduledAlarm> alarms = resetAlarms();
        // Exactly one reset alarm, repeating daily.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The alarm time less its remainder modulo 1000 drops the milliseconds: a time ending in
        // 123 ms compares as one ending in 000. It must then equal the next local midnight.
        assertEquals(midnight.getTimeInMillis(), alarms.get(0).triggerAtTime - alarms.get(0).triggerAtTime % 1000);

        host.fireAlarms(ClearPreRollCounter.class);
        // Running the main looper delivers the broadcast from the fired alarm before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset the count is 1 again, the same value it started from.
        assertEquals(1, preRolls.getNumberOfPreRolls());

        // the reset cleared the mark of the set alarm: the next use sets it again, in place of the old one
        new PreRollSharePrefUtils(app);
        assertEquals(1, resetAlarms().size());
    }
}
