/*
 * Receives a retry broadcast and forwards its purchase data to PurchaseUpdateRetryService by
 * starting that service with a new explicit intent.
 */
package com.ralvania.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvania.android.data_layer.services.PurchaseUpdateRetryService;
import com.ralvania.android.utils.L;

public class PurchaseUpdateRetryReceiver extends BroadcastReceiver {

    /**
     * Action string the retry broadcast is expected to carry; onReceive itself never checks it.
     */
    public static final String INTENT_ACTION = "com.ralvania.receive.PURCHASE_UPDATE_RETRY";

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("PurchaseUpdateRetryReceiver onReceive ");
        Intent i = new Intent(context, PurchaseUpdateRetryService.class);
        String associatedMail = intent.getStringExtra("ASSOCIATED_MAIL");
        String daysPurchased = intent.getStringExtra("DAYS_PURCHASED");
        String purchaseToken = intent.getStringExtra("GOOGLE_PURCHASE_TOKEN");
        // A Google purchase token takes precedence: when it is present, the mail and days extras
        // are dropped; otherwise those two are copied even if they are null.
        if(purchaseToken != null) {
            i.putExtra("GOOGLE_PURCHASE_TOKEN", purchaseToken);
        }
        else {
            i.putExtra("ASSOCIATED_MAIL", associatedMail);
            i.putExtra("DAYS_PURCHASED", daysPurchased);
        }
        context.startService(i);
    }
}
