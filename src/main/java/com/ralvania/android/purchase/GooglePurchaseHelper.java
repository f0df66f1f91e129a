/*
 * Creates GooglePurchaseActivation objects already wired to the caller's callbacks and logs each
 * request. getBoughtToken builds on getPurchaseManager, so every activation gets the manager
 * callback first. For the restore case it then also gets the restore callback. Both methods return
 * the configured object for the caller to drive.
 */
package com.ralvania.android.purchase;

import android.app.Activity;

import com.ralvania.android.model.paid_model.purchase.manager.GooglePurchaseActivation;
import com.ralvania.android.utils.L;

public class GooglePurchaseHelper {
    private static final String TAG = "GooglePurchaseHelper";

    public static GooglePurchaseActivation getPurchaseManager(Activity context, GooglePurchaseActivation.IPurchaseManagerCallback purchaseManagerCallback) {
        L.f("server call requested getPurchaseManager to google");
        L.d(TAG,"server call requested getPurchaseManager to google");
        GooglePurchaseActivation purchaseActivation = GooglePurchaseActivation.newInstance(context);
        purchaseActivation.setPurchaseManagerCallback(purchaseManagerCallback);
        return purchaseActivation;
    }

    public static GooglePurchaseActivation getBoughtToken(Activity activity
            , GooglePurchaseActivation.IPurchaseManagerCallback purchaseManagerCallback
            , GooglePurchaseActivation.IPurchaseRestoreCallback purchaseRestoreCallback) {
        // Reuses getPurchaseManager so the restore path gets the same logging and manager callback
        // setup.
        GooglePurchaseActivation purchaseActivation = getPurchaseManager(activity, purchaseManagerCallback);
        purchaseActivation.setPurchaseRestoreCallback(purchaseRestoreCallback);
        return purchaseActivation;
    }

}
