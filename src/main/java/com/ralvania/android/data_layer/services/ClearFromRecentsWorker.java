package com.ralvania.android.data_layer.services;

import android.support.annotation.NonNull;

import androidx.work.Worker;

import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

public class ClearFromRecentsWorker extends Worker {


    public ClearFromRecentsWorker() {

    }

    @NonNull
    @Override
    public Result doWork() {
        L.d("ClearFromRecentService", "onTaskRemoved invoked");
        boolean wasInNewspaperActivity = false;
        RalvaniaApp ralvaniaApp = RalvaniaApp.getInstance();
        if (ralvaniaApp.getCurrentActivity() != null &&
                ralvaniaApp.getCurrentActivity() instanceof NewspaperActivityAbstract)
            wasInNewspaperActivity = true;

        boolean hasRenewableSubscription = true;
        // Either a renewable purchase or remaining subscription time keeps this true.
        if (!UserAccountHelper.isUserHasRenewablePurchase(getApplicationContext()) && !UserAccountHelper.isUserHasTimeLeftForSubscription(getApplicationContext()))
            hasRenewableSubscription = false;

        boolean wasInTodaysNewspaper = SharedPrefsUtil.getInstance().getWasInTodaysNewspaper(getApplicationContext());

        if (wasInNewspaperActivity && wasInTodaysNewspaper && hasRenewableSubscription){
            SharedPrefsUtil.getInstance().saveShouldDisplayLastViewedPagePopup(getApplicationContext(), true);
            L.d("ClearFromRecentService", "Setting shouldDisplayLastViewedPagePopup as true");
        }

        // Runs whatever the three-way check above decided.
        SharedPrefsUtil.getInstance().setDidGoToBackgroundFromNewspaper(getApplicationContext(), false);
        L.d("ClearFromRecentService", "END");
        return Result.SUCCESS;
    }
}
