package com.ralvania.android.model.paid_model.purchase.manager;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the phone activation call: this device and the subscriber's phone number.
 */
public class NoaSubscription {

    @SerializedName("DeviceId")
    private String mDeviceId;

    @SerializedName("Phone")
    private String mPhone;

    public NoaSubscription(String deviceId, String phone) {
        this.mDeviceId = deviceId;
        this.mPhone = phone;
    }
}
