/*
 * Adds two duties to a screen. It calls onConnect or onDisconnect as connectivity broadcasts
 * arrive, and it warns before the trial or subscription runs out. The receiver is registered only
 * between onResume and onPause. The warning state lives in SharedPrefsUtil flags, so each warning
 * shows once per end date.
 */
package com.ralvania.android.ui.base_screen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralvania.android.R;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A screen told when the network comes and goes. The receiver is registered while the screen is
 * resumed; the connectivity broadcast is sticky, so the current state is reported on each resume.
 */
public abstract class BaseConnectivityActivity extends BaseActivity {

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is checked against the device's current state, so the subclass hears
            // the state as it is now, not what changed.
            if (DeviceUtil.isConnected(context)) {
                onConnect();
            } else {
                onDisconnect();
            }
        }
    };

    protected abstract void onConnect();

    protected abstract void onDisconnect();

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay in step.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Warns once when the subscription or trial ends within three days, and once more when it ends
     * within one day. A renewable subscription does not end, so it gets no warning. The flags are
     * cleared while the end is further away, so a later end date warns again.
     */
    protected void showOneOrThreeDaysDialogIfNeeded() {
        if (UserAccountHelper.isUserHasRenewablePurchase(this)) {
            return;
        }
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();
        Date trialEndDate = prefs.getTrialEndDate(this);
        Date subscriptionEndDate = prefs.getSubscriptionEndDateObj(this);
        // The later of the two dates wins. A missing date counts as 0, so with neither date set
        // timeLeft is negative and nothing happens.
        long endTime = Math.max(trialEndDate != null ? trialEndDate.getTime() : 0,
                subscriptionEndDate != null ? subscriptionEndDate.getTime() : 0);
        long timeLeft = endTime - System.currentTimeMillis();
        if (timeLeft <= 0) {
            return;
        }
        // Example: with 2.5 days left, neither of the first two branches applies, so the three-day
        // message shows if it has not shown yet. With 20 hours left, the one-day message shows
        // instead.
        if (timeLeft > TimeUnit.DAYS.toMillis(3)) {
            prefs.saveThreeDayWarningShow(this, false);
            prefs.saveOneDayWarningShow(this, false);
        } else if (timeLeft <= TimeUnit.DAYS.toMillis(1)) {
            if (!prefs.getOneDayWarningShow(this)) {
                prefs.saveOneDayWarningShow(this, true);
                // The three-day flag is also set here, so after the one-day warning no three-day
                // warning follows, even if the end date moves back to two days away.
                prefs.saveThreeDayWarningShow(this, true);
                showEndWarningDialog(getString(R.string.subscription_ends_one_day_message));
            }
        } else if (!prefs.getThreeDayWarningShow(this)) {
            prefs.saveThreeDayWarningShow(this, true);
            showEndWarningDialog(getString(R.string.subscription_ends_three_days_message));
        }
    }

    private void showEndWarningDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true)
                .show();
    }
}
