/*
 * Works out how many whole days have passed since the last date request stored in preferences and
 * logs that figure; nothing else is done with it. When no date is stored it returns at once.
 */
package com.ralvania.android.data_layer.services;

import android.app.IntentService;
import android.content.Intent;

import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SubscriptionDataUpdaterService extends IntentService {

    public SubscriptionDataUpdaterService() {
        super("SubscriptionDataUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.i("SubscriptionDataUpdaterService onHandleIntent");

        Calendar currentTime = Calendar.getInstance();
        Calendar lastDateRequested =
                SharedPrefsUtil.getInstance().getLastDateRequestDate(this);
        if(lastDateRequested == null) {
            return;
        }
        long diff =
                currentTime.getTimeInMillis() - lastDateRequested.getTimeInMillis();
        // toDays truncates, so a gap of 47 hours counts as 1 day; a stored date in the future
        // gives a negative gap and a count of zero or below.
        int days = (int) TimeUnit.MILLISECONDS.toDays(diff);
        L.i("SubscriptionDataUpdaterService last check was before " + days + " days");

    }
}
