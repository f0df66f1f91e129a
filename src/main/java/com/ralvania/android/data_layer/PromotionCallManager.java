/*
 * Activates promotion codes against the server. checkCode requires exactly six characters and
 * either marks the field with an error or calls sendPromotion. sendPromotion sends the device's
 * secure id and the code asynchronously through Retrofit and maps the reply's status to one
 * IPromotionResult callback. On success, the returned end date is stored through PurchaseHelper as
 * both the first activation and the activation flow time. destroyMock writes an epoch date into
 * both values.
 */
package com.ralvania.android.data_layer;

import android.content.Context;
import android.widget.EditText;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.model.paid_model.purchase.PromotionResponse;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionCallManager {

    private static final String TAG = "com.ralvania.android.data_layer.PromotionCallManager";

    /**
     * activation api call, reports the server's answer to the given result callback
     *
     * @param promoCode input from user for activation
     */
    public static void sendPromotion(String promoCode, Context context, final IPromotionResult result) {
        final String deviceId = DeviceUtil.getSecureId(context);
        // The device id is sent with the code, and a "deviceParticipated" status rejects a second
        // use from the same device.
        Call<PromotionResponse> call = RetrofitClient.getCallsInstance().activatePromotionCode(deviceId, promoCode);

        // enqueue returns at once, and the result arrives later through this callback.
        call.enqueue(new Callback<PromotionResponse>() {
            @Override
            public void onResponse(Call<PromotionResponse> call, Response<PromotionResponse> response) {
                PromotionResponse resp = response.body();
                // Retrofit leaves the body null for unsuccessful HTTP responses; in that case no
                // IPromotionResult method is called at all.
                if (resp != null) {
                    L.e(TAG, "call: " + call.request().url());
                    L.e(TAG, "resp: " + resp.toString());
                    // Mapping: "ok" with an active campaign gives promotionSuccessful with the
                    // free days; "ok" with an inactive campaign, "invalidCampaign" or any other
                    // status gives promotionFailed; "deviceParticipated" gives promotionDouble.
                    if (resp.getStatus().equals("ok")) {
                        if (resp.getIsActiveCampaign()) {
                            L.d(TAG, "time from server: " + resp.getEndDate());

                            // Both values receive the same parsed end date from the server.
                            PurchaseHelper.updateDeviceFirstActivation(context, resp.getParsedEndDate());
                            PurchaseHelper.updateActivationFlowTime(context, resp.getParsedEndDate());
                            L.d(TAG, "promotion successful");
                            result.promotionSuccessful(resp.getCampaignFreeDays());
                        } else {
                            L.e(TAG, "promotion failed for CAMPAIGN INACTIVE");
                            result.promotionFailed();
                        }
                    } else if (resp.getStatus().equals("deviceParticipated")) {
                        // current device already used a promoCode
                        L.e(TAG, "promotion failed for DEVICE PARTICIPATED");
                        result.promotionDouble();
                    } else if (resp.getStatus().equals("invalidCampaign")) {
                        //promo token is invalid
                        L.e(TAG, "promotion failed for INVALID CAMPAIGN");
                        result.promotionFailed();
                    } else {
                        L.e(TAG, "promotion failed for unknown reason");
                        result.promotionFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<PromotionResponse> call, Throwable t) {
                L.e(TAG, "got failed result from server for call: " + call.request().url());
                L.e(TAG, "message: " + t.getMessage());
                result.promotionFailed();
            }
        });
    }

    public static void destroyMock(Context context) {
        // Both activation values are set to the Unix epoch, written with a +02:00 offset.
        PurchaseHelper.updateDeviceFirstActivation(context, BaseResponse.getParsedEndDate("1970-01-01T00:00:00+02:00"));
        PurchaseHelper.updateActivationFlowTime(context, BaseResponse.getParsedEndDate("1970-01-01T00:00:00+02:00"));
    }

    public static void checkCode(EditText textView, final IPromotionResult result, Context context) {
        String promoCode = textView.getText().toString();
        // For example, "12345" puts an error on the field, while "123456" is sent to the server.
        if (!promoCode.isEmpty() && promoCode.length() == 6) {
            PromotionCallManager.sendPromotion(promoCode, context, result);
        } else {
            // On invalid input only the field shows the error; result receives no callback.
            textView.setError(context.getString(R.string.promotion_code_error));
        }
    }




}
