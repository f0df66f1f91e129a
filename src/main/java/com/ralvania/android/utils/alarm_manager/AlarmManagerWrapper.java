/*
 * Keeps one lazily created shared wrapper around the system AlarmManager and uses it to schedule
 * and cancel repeating alarms. Scheduling picks exact repetition on devices older than KitKat and
 * inexact repetition on KitKat and later.
 */
package com.ralvania.android.utils.alarm_manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.ralvania.android.utils.Preconditions;

public class AlarmManagerWrapper implements IAlarmManager {

    private static AlarmManagerWrapper INSTANCE;
    private AlarmManager mAlarmManager;
    public static AlarmManagerWrapper getInstance(Context context) {
        Preconditions.checkNotNull(context);
        // Only the first call's context is used to build the instance; contexts passed in later
        // calls are only null-checked.
        if (INSTANCE == null) {
            INSTANCE = new AlarmManagerWrapper(context);
        }
        return INSTANCE;
    }

    private AlarmManagerWrapper(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void setRepeatingAccordingToSdk(int type, long triggerAtMillis, long intervalMillis, PendingIntent operation) {
        // Before API 19 the alarm repeats at the exact interval; from API 19 on, the inexact call
        // lets the system adjust delivery times.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setRepeating(type, triggerAtMillis, intervalMillis, operation);
        } else {
            mAlarmManager.setInexactRepeating(type, triggerAtMillis, intervalMillis, operation);
        }
    }

    @Override
    public void cancelRepeatingAlarm(PendingIntent pendingIntent) {
        mAlarmManager.cancel(pendingIntent);
    }
}
