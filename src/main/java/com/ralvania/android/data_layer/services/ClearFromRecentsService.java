/*
 * Runs when the app's task is removed from the recent-apps list, and all the work happens in
 * onTaskRemoved; starting the service only logs. It checks whether the tracked current screen is a
 * newspaper screen, whether today's paper was being viewed, and whether the user has a renewable
 * purchase or subscription time left. If all three hold, it saves the
 * should-display-last-viewed-page-popup flag as true. In every case it then clears the
 * went-to-background-from-newspaper flag and stops itself.
 */
package com.ralvania.android.data_layer.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

public class ClearFromRecentsService extends Service {

    public ClearFromRecentsService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("ClearFromRecentService", "Service started");
        // START_NOT_STICKY keeps the system from recreating the service after killing it, since a
        // start does nothing itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("ClearFromRecentService", "Service destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        L.d("ClearFromRecentService","onTaskRemoved invoked");

        boolean wasInNewspaperActivity = false;
        RalvaniaApp ralvaniaApp = RalvaniaApp.getInstance();
        // The activity the app tracks as current decides this; null counts as not being in a
        // newspaper screen.
        if (ralvaniaApp.getCurrentActivity() != null &&
                ralvaniaApp.getCurrentActivity() instanceof NewspaperActivityAbstract)
            wasInNewspaperActivity = true;

        boolean hasRenewableSubscription = true;
        // Only failing both checks clears this, so a user with no renewable purchase but time left
        // still counts.
        if (!UserAccountHelper.isUserHasRenewablePurchase(this) && !UserAccountHelper.isUserHasTimeLeftForSubscription(this))
            hasRenewableSubscription = false;

        boolean wasInTodaysNewspaper = SharedPrefsUtil.getInstance().getWasInTodaysNewspaper(getApplicationContext());

        // If any condition fails, the popup flag is left as it was, not set to false.
        if (wasInNewspaperActivity && wasInTodaysNewspaper && hasRenewableSubscription){
            SharedPrefsUtil.getInstance().saveShouldDisplayLastViewedPagePopup(this, true);
            L.d("ClearFromRecentService", "Setting shouldDisplayLastViewedPagePopup as true");
        }

        // Cleared on every removal, whether or not the popup flag was set above.
        SharedPrefsUtil.getInstance().setDidGoToBackgroundFromNewspaper(this, false);

        stopSelf();
        L.d("ClearFromRecentService", "END");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
