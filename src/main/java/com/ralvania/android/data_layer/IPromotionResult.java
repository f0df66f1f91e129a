/*
 * Receives the outcome of a promotion-code activation: granted free days, repeat use, or failure.
 */
package com.ralvania.android.data_layer;

public interface IPromotionResult {

    void promotionSuccessful(int days);

    void promotionDouble();

    void promotionFailed();

}
