// Stand-in for the Play Store's billing service behind IInAppBillingService (the Play Store is not on
// this device). It answers as for a user who has bought nothing: billing v3 is supported, no product
// details are known, nothing is owned and a purchase ends cancelled (getBuyIntent answers
// USER_CANCELED). Only a test's own calls change that: addOwnedPurchase makes it report an owned
// purchase, addSkuDetails a product's price, approvePurchase lets the next purchase of that product
// go through (the buy intent then opens the store's purchase screen, whose result is the intent's
// extras, and the product is owned from then on).
// A test binds it, e.g. through Robolectric's ShadowApplication.setComponentNameAndServiceForBindService.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
     * The product details the store knows (JSON with productId and price).
     */
    private static final List<String> sSkuDetails = new ArrayList<>();

    /**
     * The purchases a test approved: purchase data and signature, taken by the next buy of their
     * product.
     */
    private static final List<String[]> sApprovedPurchases = new ArrayList<>();

    private final Context mContext;

    public InAppBillingServiceStandIn(Context context) {
        mContext = context;
    }

    /**
     * Test hook: from now on the service reports this purchase as owned.
     */
    public static synchronized void addOwnedPurchase(String itemType, String purchaseData, String signature) {
        sOwnedPurchases.add(new String[]{itemType, purchaseData, signature});
    }

    /**
     * Test hook: the store knows this product and its price text.
     */
    public static synchronized void addSkuDetails(String sku, String price) {
        try {
            sSkuDetails.add(new JSONObject().put("productId", sku).put("price", price).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Test hook: the next purchase of the product named in purchaseData ("productId") is paid.
     */
    public static synchronized void approvePurchase(String purchaseData, String signature) {
        sApprovedPurchases.add(new String[]{purchaseData, signature});
    }

    /**
     * Test hook: back to nothing owned, no product known and no purchase approved.
     */
    public static synchronized void clearOwnedPurchases() {
        sOwnedPurchases.clear();
        sSkuDetails.clear();
        sApprovedPurchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean supported = apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
        return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        synchronized (InAppBillingServiceStandIn.class) {
            for (String detail : sSkuDetails) {
                if (skus != null && skus.contains(jsonField(detail, "productId"))) {
                    details.add(detail);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        synchronized (InAppBillingServiceStandIn.class) {
            for (Iterator<String[]> it = sApprovedPurchases.iterator(); it.hasNext(); ) {
                String[] approved = it.next();
                if (jsonField(approved[0], "productId").equals(sku)) {
                    it.remove();
                    // Owned as soon as the buy intent is asked for, even if its screen never runs;
                    // the Play Store records a purchase only when its purchase flow completes.
                    sOwnedPurchases.add(new String[]{type, approved[0], approved[1]});
                    // the store's purchase screen; what it returns to the app is in its extras
                    Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                            .setPackage("com.android.vending")
                            .putExtra("RESPONSE_CODE", RESULT_OK)
                            .putExtra("INAPP_PURCHASE_DATA", approved[0])
                            .putExtra("INAPP_DATA_SIGNATURE", approved[1]);
                    result.putInt("RESPONSE_CODE", RESULT_OK);
                    result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                            PendingIntent.FLAG_IMMUTABLE));
                    return result;
                }
            }
        }
        // The store answers a buy request with a buy intent and reports a cancel from its screen;
        // here the call itself cancels, and no BUY_INTENT is given.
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
