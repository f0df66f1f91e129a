/*
 * Sends the app's subscription requests to a backend through the Retrofit client and turns each
 * asynchronous reply into local state plus a result for the caller. Each public method except
 * makeTestReq and subscribeDigitalRecurringPurchaseTestSuccess reads the device's secure ID,
 * builds a call and enqueues it. Success branches write the parsed end date and recurring flags
 * through UserAccountHelper and PurchaseHelper. The result then goes back either as a Date through
 * PurchaseHelper.DateCallback or as a Bundle through IOnRequestResultListener. Bundles all come
 * from the purchaseResponseFlowData overloads, which fix the keys. Sign-in keeps a static retry
 * counter between requests, and makeTestReq wires a diagnostic dialog to two of the same
 * endpoints.
 */
package com.ralvania.android.data_layer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.model.RecurringPurchaseData;
import com.ralvania.android.model.paid_model.purchase.manager.NoaSubscription;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.model.paid_model.purchase.purchase_helpers.Purchase;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.activity.IOnRequestResultListener;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static members; the one mutable state is the sign-in retry counter, so there is
 * nothing to construct or own.
 */
public final class PurchaseCallsManager {

    private final static String TAG = PurchaseCallsManager.class.getSimpleName();
    /**
     * Counts re-sends made by signInToAccount. Because it is static, every sign-in chain in the
     * process shares it. It is reset to 0 on an ok reply and when the limit is reached. With the
     * check against 3 below, one chain sends at most four requests: the first plus three retries.
     */
    private static int sDeviceReceiveRetryCount = 0;

    /**
     * Shows a dialog whose buttons fire the device-check and add-mail requests on demand and print
     * the request URL with the raw reply or error text into tv_ans. The views are looked up on the
     * inflated view v, not on the dialog, so calling show() first does not affect the lookups.
     */
    public static void makeTestReq(Context context) {

        View v = LayoutInflater.from(context).inflate(R.layout.test_req_popup, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(v);
        alert.show();

        TextView tvAns = v.findViewById(R.id.tv_ans);
        Button testButton = v.findViewById(R.id.btn_test);
        Button clearButton = v.findViewById(R.id.btn_test_clear);
        Button mailTestButton = v.findViewById(R.id.btn_mail_test);

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same device check that signInToAccount uses, but none of that method's
                // reply handling, retries or preference writes run here.
                Call<BaseResponse> call = RetrofitClient.getCallsInstance().checkDevice(DeviceUtil.getSecureId(context));
                L.e("CALLL", "calling: " + call.request().url().toString());
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // A null body, as Retrofit gives for a non-2xx HTTP reply, leaves the text
                        // unchanged, so the previous answer stays on screen.
                        if (response != null && response.body() != null)
                            tvAns.setText("call: " + call.request().url().toString() + "\nanswer: " + response.body().toString());
                    }
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        tvAns.setText("call: " + call.request().url().toString() + "\nanswer: " + t.getMessage());
                        L.e(context.getClass().getSimpleName(), "failed to connect: " + t.getMessage());
                    }
                });
            }
        });
        mailTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a fixed address, so every press tries to attach the same mail to this
                // device.
                Call<BaseResponse> call = RetrofitClient.getCallsInstance().addMail(DeviceUtil.getSecureId(context), "tester@example.com");
                L.e("CALL", "calling: " + call.request().url().toString());
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response != null && response.body() != null)
                            tvAns.setText("call: " + call.request().url().toString() + "\nanswer: " + response.body().toString());
                    }
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        tvAns.setText("call: " + call.request().url().toString() + "\nanswer: " + t.getMessage());
                        L.e(context.getClass().getSimpleName(), "failed to connect: " + t.getMessage());
                    }
                });
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAns.setText("");
            }
        });
    }

    /**
     * Asks the server for this device's status and hands the subscription end date to
     * deviceIdCallback. On an ok status it stores the end date and reports it. On an internalError
     * status or a network failure it calls itself again until the shared counter reaches 3, then
     * reports null. For any other status, or a null body, the callback is not invoked at all.
     */
    public static void signInToAccount(final Context context, @Nullable final PurchaseHelper.DateCallback deviceIdCallback) {

        final String deviceId = DeviceUtil.getSecureId(context);
        L.f(TAG, "device id is " + deviceId);
        Call<BaseResponse> call = RetrofitClient.getCallsInstance().checkDevice(deviceId);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse result = response.body();
                if (result != null) {
                    // Runs before the status check, so the recurring state is updated from any
                    // parsed reply, including one whose status is not ok.
                    UserAccountHelper.updateRecurringStatusFromYediotSign(context, result);
                    L.d(TAG, "signInTo Account() success! ans " + result.toString() +
                            " is renewable " + result.isRenewableSubscription());
                    if (checkResponseStatusIsOK(result)) {
                        updateSuccessfulUserStatusInSharedPref(context, result);
                        Date lastDate = result.getParsedEndDate();
                        // Resetting on success lets the next, unrelated sign-in start with all
                        // three retries available.
                        sDeviceReceiveRetryCount = 0;
                        if (deviceIdCallback != null) {
                            L.f("returning time from yediot server to callback " + lastDate);
                            deviceIdCallback.onTimeReceived(lastDate);
                        } else {
                            L.e("deviceIdCallback is null in signInToAccount()");
                        }
                        L.d(TAG, "new last date is " + lastDate);
                    } else if ("internalError".equals(result.getStatus())) {
                        L.f("server call requested : signInToAccount FAILED status");
                        // need to requesting again
                        if (sDeviceReceiveRetryCount < 3) {
                            // Example: the counter goes 0→1, 1→2, 2→3 on three internalError
                            // replies. On the fourth it is already 3, so the else branch resets it
                            // and reports null.
                            sDeviceReceiveRetryCount++;
                            // The recursive call re-reads the device ID and only enqueues a new
                            // request before returning, so retries do not nest on the stack.
                            signInToAccount(context, deviceIdCallback);
                        } else {
                            // retries exhausted
                            sDeviceReceiveRetryCount = 0;
                            // A null date tells the caller that no end date could be obtained
                            // after all retries.
                            if (deviceIdCallback != null) deviceIdCallback.onTimeReceived(null);
                            else L.e("deviceIdCallback is null in signInToAccount()");
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                L.e("signInToAccount() failure - " + t.getMessage());
                // Network failures and internalError replies draw from the same counter, so any
                // mix of the two still stops after three retries.
                if (sDeviceReceiveRetryCount < 3) {
                    sDeviceReceiveRetryCount++;
                    signInToAccount(context, deviceIdCallback);
                } else {
                    sDeviceReceiveRetryCount = 0;
                    if (deviceIdCallback != null) deviceIdCallback.onTimeReceived(null);
                    else L.e(TAG, "callback is null in onFailure() in signInToAccount()");
                }
            }
        });
    }

    /**
     * Only the exact lowercase string "ok" passes; a null reply or a null status gives false
     * because the constant is on the left of equals.
     */
    private static boolean checkResponseStatusIsOK(@Nullable BaseResponse resp) {
        return resp != null && "ok".equals(resp.getStatus());
    }

    /**
     * Builds but does not send the restore request from the purchase's token and SKU. Both restore
     * overloads use it, so they send identical requests and differ only in how they report.
     */
    private static Call<BaseResponse> getRecurringPurchaseDataCall(Context context, Purchase purchase) {
        String deviceId = DeviceUtil.getSecureId(context);
        Log.i("RestoreRecurring", "RestoreRecurringPurchase  device id is " +
                deviceId + " purchase token is " + purchase.getToken() + "sku is " + purchase.getSku());
        RecurringPurchaseData purchaseData = RecurringPurchaseData.getRecurringPurchaseObject(
                purchase.getToken(), purchase.getSku());
        return RetrofitClient.getCallsInstance().restoreRecurringPurchase(deviceId, purchaseData);
    }

    /**
     * The checks short-circuit left to right, so isDateValidNumber is reached only for a non-null
     * reply that carries a raw end date.
     */
    private static boolean isServerReturnedValidDate(BaseResponse resp) {
        return resp != null && resp.getEndDate() != null && isDateValidNumber(resp);
    }

    private static boolean isDateValidNumber(BaseResponse resp) {
        // The parsed date's epoch milliseconds become text and are checked for digits only, which
        // in effect rejects negative values. Example: 1700000000000 passes, while -86400000 fails
        // on its minus sign; 0 passes.
        String dateString = String.valueOf(resp.getParsedEndDate().getTime());
        return TextUtils.isDigitsOnly(dateString);
    }

    /**
     * Re-registers an existing purchase token with the server and reports a result Bundle to
     * listener. An ok status gives 10 or 9 as chosen below. Anything else that still returns a
     * reply, such as a null body, internalError or another status, keeps the initial 1. Replies
     * use screen type 101. The token is not put in the Bundle, so the three-argument builder fills
     * in its placeholder.
     */
    public static void restoreRecurringPurchase(final Context context, @NonNull final Purchase purchase,
                                                @Nullable final IOnRequestResultListener listener) {
        L.f("server call requested : restoreRecurringPurchase with token :  " + purchase.getToken());
        Call<BaseResponse> call = getRecurringPurchaseDataCall(context, purchase);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, Response<BaseResponse> response) {
                int purchaseResult = 1;
                if (response != null && response.body() != null) {
                    BaseResponse resp = response.body();
                    L.d(TAG, "Restoring -> response is " + response.code());
                    L.d(TAG, "is renewing ? " + resp.isRenewableSubscription());
                    L.d(TAG, "Restoring -> subscribeToRecurring() SUCCESSES - " + resp.getStatus());
                    L.d(TAG, "Restoring -> resp is " + resp.toString());
                    if (checkResponseStatusIsOK(resp)) {
                        // For an ok reply, these steps write the first-activation date, the
                        // recurring state and the stored end date, and clear the
                        // purchased-but-server-failed state. They run before the result code is
                        // chosen, so local state is written even when the subscription has
                        // expired.
                        PurchaseHelper.updateDeviceFirstActivation(context, resp.getParsedEndDate());
                        UserAccountHelper.updateRecurringStatusFromYediotSign(context, resp);
                        updateSuccessfulUserStatusInSharedPref(context, resp);
                        UserAccountHelper.purchasedButYediotServerFailedStatusDisabled(context);
                        // A renewable subscription counts as valid even when its end date has
                        // passed. Otherwise the end date must be later than now. Example: a
                        // non-renewable reply whose end date was yesterday yields 9.
                        if (resp.isRenewableSubscription() || UserAccountHelper.isServerTimeGreaterFromCurrentTime(resp.getParsedEndDate())) {
                            // resubscribed to valid package
                            purchaseResult = 10;
                        } else {
                            // resubscribed to expired date
                            purchaseResult = 9;
                        }
                    } else if ("internalError".equals(resp.getStatus())) {
                        // Only logs; the result code stays at its initial 1.
                        L.f(TAG, "the result is internalError");
                    }
                }
                L.f(TAG, "the result is " + purchaseResult + ", screen type is 101");
                if (listener != null) listener.onRequestResult(
                        purchaseResponseFlowData(purchaseResult, 101, -1));
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                L.e("Restoring -> signInToAccount() failure -" + t.getMessage());
                // A transport failure reports 7 with screen type 100, unlike the 101 that every
                // server reply carries, so the two cases arrive with different screen types.
                if (listener != null) listener.onRequestResult(
                        purchaseResponseFlowData(7, 100, -1));
                else L.e(TAG, "listener is null in onFailure in restoreRecurringPurchase()");
            }
        });
    }

    /**
     * Sends the same restore request for callers that only want a date. Local state is written
     * only for an ok status, but the date that is reported is decided separately. Any reply with a
     * valid end date is passed on, and everything else, including a null body and a network
     * failure, yields null.
     */
    public static void restoreRecurringPurchase(final Context context, Purchase purchase,
                                                @Nullable final PurchaseHelper.DateCallback listener) {
        L.f("server call requested from splash activity: restoreRecurringPurchase(2) with token :  " + purchase.getToken());
        Call<BaseResponse> call = getRecurringPurchaseDataCall(context, purchase);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response != null && response.body() != null) {
                    BaseResponse resp = response.body();
                    L.f(TAG, "Restoring -> response is " + response.code());
                    L.f(TAG, "is renewing ? ----> " + resp.isRenewableSubscription());
                    L.f(TAG, "Restoring -> subscribeToRecurring() SUCCESS - " + resp.getStatus());
                    L.f(TAG, "Restoring -> resp is " + resp.toString());
                    if (checkResponseStatusIsOK(resp)) {
                        PurchaseHelper.updateDeviceFirstActivation(context, resp.getParsedEndDate());
                        UserAccountHelper.updateRecurringStatusFromYediotSign(context, resp);
                        L.d(TAG, "is renewable? " + resp.isRenewableSubscription());
                        updateSuccessfulUserStatusInSharedPref(context, resp);
                        UserAccountHelper.purchasedButYediotServerFailedStatusDisabled(context);
                    }
                    // This check does not depend on the status check above, so a non-ok reply that
                    // still carries a valid end date reaches the listener as that date.
                    if (isServerReturnedValidDate(resp)) {
                        L.f(TAG, "updating SPLASH valid date");
                        if (listener != null) listener.onTimeReceived(resp.getParsedEndDate());
                        else L.e(TAG, "listener is null when server returned " +
                                " VALID data - restoreRecurringPurchase()");
                    } else {
                        if (listener != null) listener.onTimeReceived(null);
                        else L.e(TAG, "listener is null when server returned " +
                                "invalid data - restoreRecurringPurchase()");
                    }
                } else {
                    if (listener != null) listener.onTimeReceived(null);
                    else L.e(TAG, "listener is null when response or body is null - restoreRecurringPurchase()");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Covers both a missing throwable and one without a message, so the log line never
                // ends in the text null.
                if (t == null || t.getMessage() == null)
                    L.e("Restoring -> DataManager signInToAccount() failure - unknown");
                else L.e("Restoring -> DataManager signInToAccount() failure -" + t.getMessage());
                if (listener != null) listener.onTimeReceived(null);
                else L.e(TAG, "listener is null in onFailure - restoreRecurringPurchase()");
            }
        });
    }

    /**
     * Submits a purchase to the server, attaching the mail saved in preferences when there is one,
     * and reports only a date: the reply's valid end date, or null otherwise. It neither checks
     * the status nor writes anything locally. A reply with a non-ok status but a valid date is
     * therefore still reported as that date.
     */
    public static void subscribeDigitalRecurringPurchaseWithStoredEmail(Context context, Purchase purchase,
                                                                        @Nullable final PurchaseHelper.DateCallback listener) {

        L.f("server call requested : subscribeDigitalRecurringPurchaseWithStoredEmail with token :  " + purchase.getToken());
        final String syncMail = SharedPrefsUtil.getInstance().getSyncMail(context);
        String deviceId = DeviceUtil.getSecureId(context);
        RecurringPurchaseData purchaseData = RecurringPurchaseData.getRecurringPurchaseObject(purchase.getToken(), purchase.getSku());
        Call<BaseResponse> call;
        // Only a null stored mail selects the request without a mail; any non-null stored value is
        // sent as the mail.
        if (syncMail == null) {
            call = RetrofitClient.getCallsInstance().addRecurringPurchase(deviceId, purchaseData);
        } else {
            call = RetrofitClient.getCallsInstance().addMailToRecurringPurchase(deviceId, syncMail, purchaseData);
        }
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response != null && response.body() != null) {
                    BaseResponse resp = response.body();
                    if (isServerReturnedValidDate(resp)) {
                        if (listener != null) listener.onTimeReceived(resp.getParsedEndDate());
                        else L.e(TAG, "listener is null and isServerReturnedValidDate(resp) is true");
                    } else {
                        if (listener != null) listener.onTimeReceived(null);
                        else L.e(TAG, "listener is null and isServerReturnedValidDate(resp) is false");
                    }
                } else {
                    if (listener != null) listener.onTimeReceived(null);
                    else L.e(TAG, "listener is null and response/response.body() are null");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (listener != null) listener.onTimeReceived(null);
                else L.e(TAG, "listener is null in onFailure() in subscribeDigitalRecurringPurchaseWithStoredEmail()");
            }
        });
    }

    /**
     * Reports result 0 with screen type 104 without contacting the server and passes its token
     * argument explicitly. The listener is called without a null check, so it must be non-null.
     */
    public static void subscribeDigitalRecurringPurchaseTestSuccess(IOnRequestResultListener listener) {
        listener.onRequestResult(purchaseResponseFlowData(
                0, 104, -1, ""));
    }

    /**
     * Registers a new purchase, optionally tying a mail to it, and reports a Bundle carrying the
     * purchase token. The status maps as follows: ok gives 0, invalidDevice 2 and internalError 1,
     * while any other status or a null body gives 7. On ok it also stores the end date, both
     * recurring flags and, when sent, the mail. Screen type 105 marks the mail variant and 104 the
     * plain one. A network failure always reports 104 with the placeholder token.
     */
    public static void subscribeDigitalRecurringPurchase(final Context context, final String purchaseToken, String paidSku,
                                                         @Nullable String syncedMail, @Nullable final IOnRequestResultListener listener) {
        L.f("server call requested : subscribeDigitalRecurringPurchase with token :  " + purchaseToken);
        // Decided once, so the choice of request, the preference write on success and the reported
        // screen type all agree.
        final boolean addingMailToPurchase = (syncedMail != null);
        L.w(TAG, "adding mail ? " + addingMailToPurchase);
        final boolean listenerExist = (listener != null);
        String deviceId = DeviceUtil.getSecureId(context);
        RecurringPurchaseData purchaseData = RecurringPurchaseData.getRecurringPurchaseObject(purchaseToken, paidSku);
        Call<BaseResponse> call;
        if (!addingMailToPurchase) {
            call = RetrofitClient.getCallsInstance().addRecurringPurchase(deviceId, purchaseData);
        } else {
            call = RetrofitClient.getCallsInstance().addMailToRecurringPurchase(deviceId, syncedMail, purchaseData);
        }
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse resp = response.body();
                int purchaseResult;
                if (resp == null) {
                    L.e("subscribeToDigital() failure - response is null");
                    purchaseResult = 7;
                } else {
                    L.d("subscribeToDigital() success! ans " + resp.toString() + "status is " + resp.getStatus());
                    if (checkResponseStatusIsOK(resp)) {
                        L.w("yediot time response is " + resp.getParsedEndDate());
                        PurchaseHelper.updateDeviceFirstActivation(context, resp.getParsedEndDate());
                        L.d("UserAccountHelper", "calling setUserHaveRenewablePurchase() from subscribeDigitalRecurringPurchase");
                        // Both recurring setters take the same flag from the reply, so a
                        // non-renewable reply passes false to each.
                        UserAccountHelper.setUserHaveRenewablePurchase(context, resp.isRenewableSubscription());
                        UserAccountHelper.setUserPurchasedRecurringSubscriptionOnce(context, resp.isRenewableSubscription());
                        purchaseResult = 0;
                        if (addingMailToPurchase) {
                            // The mail is saved only after the server accepted it, and the end
                            // date is written in the same step through the shared helper.
                            updateSuccessfulAddingMailResponseInSharedPref(context, resp, syncedMail);
                        } else {
                            updateSuccessfulUserStatusInSharedPref(context, resp);
                        }
                        UserAccountHelper.purchasedButYediotServerFailedStatusDisabled(context);
                        L.i("subscription end date:" + resp.getParsedEndDate());
                    } else if ("invalidDevice".equals(resp.getStatus())) {
                        purchaseResult = 2;
                    } else if ("internalError".equals(resp.getStatus())) {
                        purchaseResult = 1;
                    } else {
                        purchaseResult = 7;
                    }
                }
                // Server replies carry the caller's purchase token in the Bundle, while the
                // failure path below uses the placeholder token instead.
                if (listenerExist) {
                    if (addingMailToPurchase) {
                        listener.onRequestResult(
                                purchaseResponseFlowData(purchaseResult, 105, -1, purchaseToken));
                    } else {
                        listener.onRequestResult(
                                purchaseResponseFlowData(purchaseResult, 104, -1, purchaseToken));
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                L.e("subscribeToDigital() failure -" + t.getMessage());
                if (listenerExist) {
                    listener.onRequestResult(
                            purchaseResponseFlowData(7,
                                    104, -1));
                }
            }
        });
    }

    /**
     * Sign-in, restore and subscribe store the reply's end date through here. Mail and phone
     * activation use PurchaseHelper instead, so a change to how the end date is saved must cover
     * both routes.
     */
    private static void updateSuccessfulUserStatusInSharedPref(Context context, BaseResponse resp) {
        Date date = resp.getParsedEndDate();
        L.d("saving purchase data locale the date is " + date);
        UserAccountHelper.updateBaseSuccessfulUserStatusInSharedPref(context, date);
    }

    /**
     * Saves the mail first, then the end date through the shared helper, so a successful mail
     * reply updates both.
     */
    private static void updateSuccessfulAddingMailResponseInSharedPref(Context context, BaseResponse
            resp, String mail) {
        L.d("saving adding mail purchase data locale");
        SharedPrefsUtil.getInstance().saveSyncMail(context, mail);
        updateSuccessfulUserStatusInSharedPref(context, resp);
    }

    /**
     * Fills TOKEN_KEY with the placeholder emptyToken, so that key is present in every Bundle
     * built here.
     */
    private static Bundle purchaseResponseFlowData(int purchaseResult, int screenType, int mailMode) {
        return purchaseResponseFlowData(purchaseResult, screenType, mailMode, "emptyToken");
    }

    /**
     * Builds the Bundle that every listener result in this class carries. ERROR_TYPE holds the
     * result code, SCREEN_TYPE the caller's screen code, fragmentMode the mail or phone mode (or
     * -1 where callers pass none), and TOKEN_KEY the token. Listeners read these exact key
     * strings, so renaming one breaks them.
     */
    private static Bundle purchaseResponseFlowData(int purchaseResult, int screenType, int mailMode, String token) {
        Bundle purchaseResultBundle = new Bundle();
        purchaseResultBundle.putInt("ERROR_TYPE", purchaseResult);
        purchaseResultBundle.putInt("SCREEN_TYPE", screenType);
        purchaseResultBundle.putInt("fragmentMode", mailMode);
        purchaseResultBundle.putString("TOKEN_KEY", token);
        return purchaseResultBundle;
    }

    /**
     * Attaches a mail to the device and reports a Bundle with screen type 102 and the caller's
     * mailMode. Codes: ok with a future end date gives 0 and ok with a past one 9. invalidDevice
     * gives 2, reachedMaxDeviceCount 3, userNotFound 8, and internalError, a null body or any
     * unlisted status 1. A network failure gives 7.
     */
    public static void mailActivationServerCall(final Context context, final String mail,
                                                @Nullable final IOnRequestResultListener listener, final int mailMode) {
        L.f("server call requested : mailActivationServerCall with email :  " + mail);
        String deviceId = DeviceUtil.getSecureId(context);
        RetrofitClient.getCallsInstance().addMail(deviceId, mail).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse resp = response.body();
                int purchaseResult = 1;
                if (resp != null) {
                    L.d("UserAccountHelper", "calling setUserHaveRenewablePurchase() from mailActivationServerCall");
                    // The recurring flags are set from any parsed reply before the status is
                    // checked, so an error reply updates them too.
                    UserAccountHelper.setUserHaveRenewablePurchase(context, resp.isRenewableSubscription());
                    UserAccountHelper.setUserPurchasedRecurringSubscriptionOnce(context, resp.isRenewableSubscription());
                    L.i("DataManager subscribeByMail() success! ans " + resp.toString());
                    if (checkResponseStatusIsOK(resp)) {
                        // The first-activation date is written for every ok reply, even an expired
                        // one. Only the mail activation data waits for a future end date.
                        PurchaseHelper.updateDeviceFirstActivation(context, resp.getParsedEndDate());
                        Date subDate = resp.getParsedEndDate();
                        Date currentDate = new Date();
                        L.d(TAG, "current date is " + currentDate);
                        L.d(TAG, "subscription date is " + subDate);
                        // An end date equal to the current time to the millisecond is not before
                        // it, so that case counts as active and yields 0.
                        if (subDate.before(currentDate)) {
                            purchaseResult = 9;
                            L.i("subscription for this mail is expired. failed activating by email.");
                        } else {
                            L.d(TAG, "result is OK");
                            PurchaseHelper.updateMailDataActivation(context, resp.getParsedEndDate(), mail);
                            purchaseResult = 0;
                        }
                    } else if ("invalidDevice".equals(resp.getStatus())) {
                        purchaseResult = 2;
                    } else if ("reachedMaxDeviceCount".equals(resp.getStatus())) {
                        purchaseResult = 3;
                    } else if ("internalError".equals(resp.getStatus())) {
                        purchaseResult = 1;
                    } else if ("userNotFound".equals(resp.getStatus())) {
                        purchaseResult = 8;
                    }
                }
                if (listener != null) listener.onRequestResult(
                        purchaseResponseFlowData(purchaseResult, 102, mailMode));
                else {
                    L.e(TAG, "The listener in mail activation is null");
                    L.e(TAG, "mailActivationServerCall, onResponse, The listener in mail activation is null");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                L.e("subscribeByMail() failure -" + t.getMessage());
                if (listener != null) listener.onRequestResult(
                        purchaseResponseFlowData(7,
                                102, mailMode));
                else {
                    L.e(TAG, "mailActivationServerCall, onFailure, The listener in mail activation is null");
                }
            }
        });
    }

    /**
     * Links a phone subscription to the device and reports a Bundle with screen type 103 and the
     * caller's phoneMode. isRalvaniaNumber only chooses between 5 and 11, both for an expired ok
     * reply and for phoneNotFound. A null body reports nothing to the listener; a network failure
     * reports 7.
     */
    public static void phoneActivationServerCall(final Context context, final String phone,
                                                 @Nullable final IOnRequestResultListener listener, final int phoneMode, boolean isRalvaniaNumber) {
        L.methodFlow(TAG, "phoneActivationServerCall");
        L.f("server call requested : phoneActivationServerCall with phone :  " + phone);
        L.w(TAG, "phoneActivationServerCall and listener is null? " + (listener == null));
        final String deviceId = DeviceUtil.getSecureId(context);
        NoaSubscription subscription = new NoaSubscription(deviceId, phone);
        RetrofitClient.getCallsInstance().addNoaSubscriptionToDevice(subscription).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse resp = response.body();
                if (resp != null) {
                    // As in mail activation, the recurring flags follow any parsed reply, whatever
                    // its status.
                    UserAccountHelper.setUserHaveRenewablePurchase(context, resp.isRenewableSubscription());
                    UserAccountHelper.setUserPurchasedRecurringSubscriptionOnce(context, resp.isRenewableSubscription());
                    L.d(TAG, "subscribeToDigital() success! ans " + resp.toString() + "status is " + resp.getStatus());
                    // Every branch below assigns its own code, so this initial 5 never reaches the
                    // listener unchanged.
                    int purchaseResult = 5;
                    if (checkResponseStatusIsOK(resp)) {
                        Date subDate = resp.getParsedEndDate();
                        Date currentDate = new Date();
                        L.d(TAG, "subscription date is " + subDate + "current date is " + currentDate);
                        // An expired end date gives 5 when isRalvaniaNumber is true and 11
                        // otherwise. phoneNotFound uses the same split.
                        if (subDate.before(currentDate)) {
                            if (isRalvaniaNumber) {
                                purchaseResult = 5;
                            } else {
                                purchaseResult = 11;
                            }
                            L.i("subscription for this mail is expired. failed activating by email.");
                        } else {
                            purchaseResult = 0;
                            PurchaseHelper.updatePhoneDataActivation(context, resp.getParsedEndDate(), phone);
                            // Analytics is sent only for an ok reply whose end date has not
                            // passed.
                            sendToAnalytics(context);
                            L.w(TAG, "result is OK");
                        }
                        // Runs after the expiry branch, so the first-activation date is also
                        // written when an ok reply has already expired.
                        PurchaseHelper.updateDeviceFirstActivation(context, resp.getParsedEndDate());
                    } else if ("invalidPhone".equals(resp.getStatus())) {
                        purchaseResult = 4;
                    } else if ("reachedMaxDeviceCount".equals(resp.getStatus())) {
                        purchaseResult = 3;
                    } else if ("phoneNotFound".equals(resp.getStatus())) {
                        if (isRalvaniaNumber) {
                            purchaseResult = 5;
                        } else {
                            purchaseResult = 11;
                        }
                    } else if ("duplicatePhone".equals(resp.getStatus())) {
                        purchaseResult = 6;
                    } else if ("userNotFound".equals(resp.getStatus())) {
                        purchaseResult = 8;
                    } else if ("internalError".equals(resp.getStatus())) {
                        purchaseResult = 1;
                    } else {
                        purchaseResult = 7;
                    }
                    // Sits inside the non-null reply block, so a null body ends the callback
                    // without notifying the listener.
                    if (listener != null) listener.onRequestResult(
                            purchaseResponseFlowData(purchaseResult, 103, phoneMode));
                    else L.e(TAG, "The listener in phone activation is null");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                L.e("subscribeToPhone() failure -" + t.getMessage());
                if (listener != null) listener.onRequestResult(
                        purchaseResponseFlowData(7,
                                103, phoneMode));
                else L.e(TAG, "listener is null in Failure in phoneActivation()");
            }
        });
    }

    private static void sendToAnalytics(Context context) {
        // Records a fixed screen path with the tracker; it is called only from the successful
        // phone activation branch above.
        TrackerUtil.getInstance().sendScreen(context, "/Login/Completed-Print");
    }
}
