/*
 * Keeps the locally stored subscription and trial dates in SharedPrefsUtil in step with server
 * answers. updateDeviceIfNeeded decides whether the stored trial end date can go straight to the
 * DateCallback or whether PurchaseCallsManager.signInToAccount must be asked. The other public
 * methods are write paths that persist dates, mail or phone from server calls and stamp the
 * last-request time with the current clock. That last-request time and the subscription end date
 * are what RestorePurchase.isCheckForAccountNeeded reads, so saving here pushes back the next
 * account check.
 */
package com.ralvania.android.model.paid_model.purchase.manager;

import android.app.Activity;
import android.content.Context;

import com.ralvania.android.data_layer.PurchaseCallsManager;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.Date;

public class PurchaseHelper {



    /**
     * Returns the stored trial end date when the user still has time and no account check is due,
     * otherwise asks the server.
     */
    public static void updateDeviceIfNeeded(Activity activity, DateCallback
            callback) {
        L.f("updateDeviceIfNeeded() called ");
        boolean userHasTime = UserAccountHelper.isUserHasTimeLeftForSubscription(activity);
        // Holds the negation of isCheckForAccountNeeded, so it is true when the stored end date is
        // more than 3 days away and the last server call was within the past 3 days.
        boolean restoreFlowNeeded = !RestorePurchase.isCheckForAccountNeeded(activity);
        L.f("user have time? " + userHasTime + " need check account? " + restoreFlowNeeded);
        if (userHasTime && restoreFlowNeeded) {
            // Only when both conditions hold is the network skipped, and the callback then gets
            // the stored trial end date, not the subscription end date.
            callback.onTimeReceived(SharedPrefsUtil.getInstance().getTrialEndDate(activity));
        } else {
            L.f("trying to get data from yediot server");
            // Every other case hands the same callback on, so the answer comes from
            // signInToAccount instead of local storage.
            registerDeviceYediotCall(activity, callback);
        }

    }

    /**
     * Single-method callback shared with RestorePurchase; the receivers there treat a null or
     * non-future date as no valid answer.
     */
    public interface DateCallback {
        void onTimeReceived(Date date);
    }

    private static void registerDeviceYediotCall(Context activity,
                                                DateCallback callback) {

        PurchaseCallsManager.signInToAccount(activity, callback);

    }

    /**
     * Stores the given end date when a purchase token exists or the date lies in the future.
     */
    public static void updateUserTimeStatusInSharedPref(Context activity, Date endDate) {
        L.f("updateUserTimeStatusInSharedPref new last date - " + endDate);
        // Example: with no stored token and an end date one hour ago nothing is written; with a
        // stored token the same past date is written.
        if (forceUpdateUserTime(activity, endDate)) {
            L.f("updating time in force mode");
            SharedPrefsUtil.getInstance().saveSubscriptionEndDate(activity, endDate);
            SharedPrefsUtil.getInstance().saveTrialEndDate(activity, endDate);
            // Stamping the current time restarts the 3-day window checked in
            // isCheckForAccountNeeded.
            SharedPrefsUtil.getInstance().saveLastDateRequestDate(activity, System.currentTimeMillis());
        }
    }

    /**
     * True when a non-empty purchase token is stored or the server date is after now; either alone
     * is enough to allow the save.
     */
    private static boolean forceUpdateUserTime(Context activity, Date serverDate) {
        L.f("inside forceUpdateUserTime()");
        long currentTime = System.currentTimeMillis();
        long serverTime = serverDate.getTime();
        String token = SharedPrefsUtil.getInstance().getPurchaseToken(activity);
        boolean serverEarlierThenCurrentTime = currentTime < serverTime;
        boolean userPurchasedButYediotServerFailed = !token.equals("");
        L.f("userPurchasedButYediotServerFailed (the null check) ? " + !token
                .isEmpty());
        L.f("userPurchasedButYediotServerFailed? " + userPurchasedButYediotServerFailed);
        L.f("isCurrentTimeSmallThanServer? " + serverEarlierThenCurrentTime);
        return (userPurchasedButYediotServerFailed || serverEarlierThenCurrentTime);
    }

    /**
     * Saves the synced mail and the subscription end date.
     */
    public static void updateMailDataActivation(Context activity, Date serverEndDate, String mail) {
        SharedPrefsUtil.getInstance().saveSyncMail(activity, mail);
        // Unlike updateUserTimeStatusInSharedPref, this path writes no trial end date and applies
        // no condition before saving.
        updateActivationFlowTime(activity, serverEndDate);
    }

    /**
     * Saves the subscribed phone and the subscription end date.
     */
    public static void updatePhoneDataActivation(Context activity, Date serverEndDate, String phone) {
        SharedPrefsUtil.getInstance().saveSubscribedPhone(activity, phone);
        updateActivationFlowTime(activity, serverEndDate);
    }

    public static void updateActivationFlowTime(Context activity, Date endDate) {
        SharedPrefsUtil.getInstance().saveSubscriptionEndDate(activity, endDate);
        SharedPrefsUtil.getInstance().saveLastDateRequestDate(activity, System.currentTimeMillis());
    }

    public static void updateDeviceFirstActivation(Context activity, Date serverDate) {
        // Only a server date strictly after now sets the flag; this method never sets it back to
        // false.
        if (isTimeFromServerLargerThenCurrentTime(serverDate)) {
            SharedPrefsUtil.getInstance().setIsMadeActivationOnDevice(activity, true);
        }

    }

    private static boolean isTimeFromServerLargerThenCurrentTime(Date serverDate) {
        long currentTime = System.currentTimeMillis();
        long serverTime = serverDate.getTime();
        return serverTime > currentTime;
    }







}
