/*
 * Adds two campaign fields, filled by Gson, to the fields inherited from BaseResponse.
 */
package com.ralvania.android.model.paid_model.purchase;

import com.google.gson.annotations.SerializedName;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;

/**
 * Answer to a promotion code: the status ("ok", "deviceParticipated", "invalidCampaign", ...) and
 * end date of BaseResponse, plus whether the campaign is active and how many free days it gives.
 * Missing fields read as false and 0.
 */
public class PromotionResponse extends BaseResponse {

    @SerializedName("IsActiveCampaign")
    private boolean mIsActiveCampaign;

    @SerializedName("CampaignFreeDays")
    private int mCampaignFreeDays;

    /**
     * False when the IsActiveCampaign key is missing, and so is the free-days count 0 when its key
     * is missing.
     */
    public boolean getIsActiveCampaign() {
        return mIsActiveCampaign;
    }

    public int getCampaignFreeDays() {
        return mCampaignFreeDays;
    }
}
