/*
 * Gson body with the keys PurchaseToken and ProductId.
 */
package com.ralvania.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the calls that register or restore a Google subscription: the purchase token and the
 * product (sku) it was bought for.
 */
public class RecurringPurchaseData {

    @SerializedName("PurchaseToken")
    private String mPurchaseToken;

    @SerializedName("ProductId")
    private String mProductId;

    /**
     * Private, so instances are made only through getRecurringPurchaseObject.
     */
    private RecurringPurchaseData(String purchaseToken, String productId) {
        this.mPurchaseToken = purchaseToken;
        this.mProductId = productId;
    }

    /**
     * The sku is stored as the ProductId field.
     */
    public static RecurringPurchaseData getRecurringPurchaseObject(String purchaseToken, String sku) {
        return new RecurringPurchaseData(purchaseToken, sku);
    }
}
