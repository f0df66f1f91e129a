/*
 * When run, schedules repeating background alarms through an IAlarmManager. One is a wake-up alarm
 * that starts FileUpdateOverWifiService every fifteen minutes; the other starts
 * FileUpdateCheckerOverNightService daily. Each alarm uses a PendingIntent with request code 0 and
 * FLAG_UPDATE_CURRENT, so running this again yields the same PendingIntent for each service
 * instead of a new one.
 */
package com.ralvania.android.data_layer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralvania.android.utils.Preconditions;
import com.ralvania.android.utils.alarm_manager.IAlarmManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RepeatingAlarmsCreator implements Runnable{

    public static final String TAG = "RepeatingAlarmsCreator";

    private IAlarmManager mAlarmManager;
    private Context mContext;
    /**
     * Set once in the constructor to tomorrow at 04:00 local time. Seconds and milliseconds are
     * not reset, so an object built at 15:42:10 on the 9th holds 04:00:10 on the 10th. Only the
     * subscription alarm reads it.
     */
    private Calendar mCalendarRefreshTime;

    public RepeatingAlarmsCreator(IAlarmManager alarmManager, Context context) {
        this.mAlarmManager = Preconditions.checkNotNull(alarmManager);
        this.mContext = Preconditions.checkNotNull(context);
        mCalendarRefreshTime = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year ends, so the 31st becomes the 1st of
        // the next month.
        mCalendarRefreshTime.add(Calendar.DAY_OF_MONTH, 1);
        mCalendarRefreshTime.set(Calendar.HOUR_OF_DAY, 4);
        mCalendarRefreshTime.set(Calendar.MINUTE, 0);
    }

    @Override
    public void run() {
        createRepeatingAlarmForFileUpdateOverWifiService();
        createRepeatingAlarmForFileUpdateOverNightService();

    }

    private void createRepeatingAlarmForFileUpdateOverNightService() {
        // daily, starting tomorrow at 02:00
        Calendar calendarRefreshTime = Calendar.getInstance();
        calendarRefreshTime.add(Calendar.DAY_OF_MONTH, 1);
        // Seconds and milliseconds carry over from now, so the first run falls shortly after
        // 02:00; RTC_WAKEUP wakes the device for it.
        calendarRefreshTime.set(Calendar.HOUR_OF_DAY, 2);
        calendarRefreshTime.set(Calendar.MINUTE, 0);
        Intent intent = new Intent(mContext, FileUpdateCheckerOverNightService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        mAlarmManager.setRepeatingAccordingToSdk(AlarmManager.RTC_WAKEUP,
                calendarRefreshTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void createRepeatingAlarmForFileUpdateOverWifiService() {
        // every fifteen minutes, starting fifteen minutes from now
        Intent intent = new Intent(mContext, FileUpdateOverWifiService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        // The first trigger is one interval away, so the service does not start at the moment of
        // scheduling.
        mAlarmManager.setRepeatingAccordingToSdk(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    private void createRepeatingAlarmForSubscribes() {
        Intent intent = new Intent(mContext, SubscriptionDataUpdaterService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        // Uses plain RTC, so this daily alarm does not wake the device and is delivered when the
        // device is next awake.
        mAlarmManager.setRepeatingAccordingToSdk(AlarmManager.RTC, mCalendarRefreshTime
                .getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

}
