/*
 * Retries registering a recurring digital purchase. It reads the purchase token and mail address
 * from the intent and, when a token is present, hands both to PurchaseCallsManager, logging only
 * whether a token was supplied.
 */
package com.ralvania.android.data_layer.services;

import android.app.IntentService;
import android.content.Intent;

import com.ralvania.android.data_layer.PurchaseCallsManager;
import com.ralvania.android.utils.L;

public class PurchaseUpdateRetryService extends IntentService {

    /**
     * Extra keys that onHandleIntent reads from the incoming intent.
     */
    public static final String ASSOCIATED_MAIL = "ASSOCIATED_MAIL";
    public static final String DAYS_PURCHASED = "DAYS_PURCHASED";
    public static final String PURCHASE_TOKEN = "GOOGLE_PURCHASE_TOKEN" ;

    public PurchaseUpdateRetryService() {
        super("PurchaseUpdateRetryService()");
    }

    public PurchaseUpdateRetryService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String mailAddress = intent.getStringExtra(ASSOCIATED_MAIL);
        final String googlePurchaseToken = intent.getStringExtra(PURCHASE_TOKEN);

        // the purchase token is a credential, so only its presence is logged
        L.i("PurchaseUpdateRetryService - onHandleIntent() " + "daysPurchased = " +
                (googlePurchaseToken != null ? "<hidden>" : null) + " mail = " + mailAddress);
        // Without a token nothing is sent, so an intent missing that extra ends the job without a
        // call.
        if(googlePurchaseToken != null) {
            PurchaseCallsManager.subscribeDigitalRecurringPurchase(this, googlePurchaseToken,
                    null, mailAddress, null);
        }

    }
}
