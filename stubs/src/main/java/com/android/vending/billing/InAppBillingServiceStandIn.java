// Stand-in for the Play Store's billing service behind IInAppBillingService (the Play Store is not on
// this device). It answers as for a user who has bought nothing: billing v3 is supported, no product
// details are known, nothing is owned and a purchase ends cancelled (getBuyIntent answers
// USER_CANCELED). Only a test's own call to addOwnedPurchase makes it report an owned purchase.
// A test binds it, e.g. through Robolectric's ShadowApplication.setComponentNameAndServiceForBindService.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * The owned purchases: item type, purchase data (the JSON that the store signs) and signature.
     */
    private static final List<String[]> sOwnedPurchases = new ArrayList<>();

    /**
     * Test hook: from now on the service reports this purchase as owned.
     */
    public static synchronized void addOwnedPurchase(String itemType, String purchaseData, String signature) {
        sOwnedPurchases.add(new String[]{itemType, purchaseData, signature});
    }

    /**
     * Test hook: back to nothing owned.
     */
    public static synchronized void clearOwnedPurchases() {
        sOwnedPurchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean supported = apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
        return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (InAppBillingServiceStandIn.class) {
            for (String[] owned : sOwnedPurchases) {
                if (owned[0].equals(type)) {
                    skus.add(jsonField(owned[1], "productId"));
                    purchases.add(owned[1]);
                    signatures.add(owned[2]);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (InAppBillingServiceStandIn.class) {
            for (Iterator<String[]> it = sOwnedPurchases.iterator(); it.hasNext(); ) {
                String[] owned = it.next();
                if (owned[0].equals("inapp") && jsonField(owned[1], "purchaseToken").equals(purchaseToken)) {
                    it.remove();
                    return RESULT_OK;
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String jsonField(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
