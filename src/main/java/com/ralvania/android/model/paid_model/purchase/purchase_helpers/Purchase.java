/*
 * Parses the store's purchase JSON once, in the constructor, into read-only fields and keeps the
 * raw JSON and signature alongside. Malformed JSON makes construction throw JSONException, so a
 * half-built Purchase never exists.
 */
package com.ralvania.android.model.paid_model.purchase.purchase_helpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play Store purchase, read from the purchase JSON that the store returns with its signature.
 * The item type is "inapp" or "subs".
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mPackageName;
    private final String mSku;
    private final String mToken;
    private final boolean mIsAutoRenewing;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(mOriginalJson);
        // optString and optBoolean never throw for a missing key: an absent field reads as "" or
        // false. Callers must therefore treat an empty SKU or token as unknown.
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }
}
