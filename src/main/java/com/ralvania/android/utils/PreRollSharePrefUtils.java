/*
 * Keeps a pre-roll counter in a private preferences file and schedules a daily wake-up alarm that
 * broadcasts to ClearPreRollCounter. Constructing an instance schedules the alarm once, guarded by
 * the isAlarmAdded flag; increase() reads and bumps the counter, and clear() wipes the whole file.
 */
package com.ralvania.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralvania.android.receiver.ClearPreRollCounter;

import java.util.Calendar;

public class PreRollSharePrefUtils {

    private static final String PRE_ROLLS_PREF = "preroll_pref";
    private static final String PRE_ROLLS_COUNTER = "preroll_counter";

    private static final String IS_ALARM_MANAGER_ADDED = "isAlarmAdded";

    private SharedPreferences pref ;

    public PreRollSharePrefUtils(Context context ) {
        pref = context.getSharedPreferences(PRE_ROLLS_PREF , Context.MODE_PRIVATE) ;

        // The flag lives in the file that clear() wipes, so constructing after clear() schedules
        // again; the same request code 0, intent and FLAG_UPDATE_CURRENT yield a matching
        // PendingIntent, so AlarmManager replaces the existing alarm rather than adding one.
        if (!pref.getBoolean(IS_ALARM_MANAGER_ADDED , false)) {

            addAlarmManager(context);

        }
    }

    public void alarmDidSet() {

        pref.edit().putBoolean(IS_ALARM_MANAGER_ADDED , true).apply();
    }

    private void addAlarmManager(Context context) {

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ClearPreRollCounter.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        /* Set the alarm to start at 12 AM */

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // HOUR is the 12-hour field; with AM_PM set to 0 below, the time becomes 00:00:00 of the
        // next day, for example 15:40 on the 3rd becomes 00:00 on the 4th, with milliseconds left
        // as they were.
        calendar.set(Calendar.HOUR, 0);

        calendar.add(Calendar.DAY_OF_MONTH , 1);

        calendar.set(Calendar.AM_PM, 0);

        /* Repeating on every 24 hours interval */
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                1000 * 60 * 60 * 24,
                pendingIntent);

        // Recorded only after setRepeating returns, so a failure before this point leaves the flag
        // false and the next construction tries again.
        alarmDidSet();
    }


    public int increase() {

        // A missing counter reads as 1, so the first call on a fresh or cleared file stores and
        // returns 2.
        int counter = getNumberOfPreRolls() + 1;

        pref.edit().putInt(PRE_ROLLS_COUNTER , counter).apply();

        return counter;
    }

    public void clear() {

        // Removes every key in this file, including the alarm flag, not just the counter.
        pref.edit().clear().apply();
        Log.i("check" , "counter is cleared");
    }

    public int getNumberOfPreRolls() {

        return pref.getInt(PRE_ROLLS_COUNTER , 1) ;
    }
}
