/*
 * Declares two operations: scheduling a repeating alarm that fires a PendingIntent, and cancelling
 * alarms that match a PendingIntent.
 */
package com.ralvania.android.utils.alarm_manager;

import android.app.PendingIntent;

public interface IAlarmManager {

    void setRepeatingAccordingToSdk(int type, long triggerAtMillis, long intervalMillis,
            PendingIntent operation);
    void cancelRepeatingAlarm(PendingIntent pendingIntent);

}
