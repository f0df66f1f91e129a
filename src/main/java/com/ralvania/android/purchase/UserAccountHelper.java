/*
 * Decides whether the user has paid access and keeps the purchase state behind that decision in
 * SharedPrefsUtil. Access is granted if a stored trial or subscription end date lies in the
 * future, the stored renewable flag is set, or ShatapUtil reports active. The update methods write
 * those inputs. A pending store purchase gets a local 30-day end date, and its token is saved
 * until the server answers. A server response sets the renewable and purchased-once flags.
 */
package com.ralvania.android.purchase;

import android.content.Context;

import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.ShatapUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *
 * Helper class to know if the user is a subscriber or not
 */
public class UserAccountHelper {

    public static final String TAG = "UserAccountHelper";

    /**
     *
     * @return is user subscribed, trial or has paid
     */
    public static boolean isUserSubscribed() {
        boolean isSubscribed = false;
        // The checks short-circuit from left to right, so the date check runs first and the
        // renewable flag and Shatap state are read only if it fails.
        if (UserAccountHelper.isUserHasTimeLeftForSubscription(RalvaniaApp.getInstance()) ||
                UserAccountHelper.isUserHasRenewablePurchase(RalvaniaApp.getInstance()) ||
                ShatapUtil.getInstance().getIsShatapActive()){
            isSubscribed = true;
        }
        L.d(TAG,"isUserSubscribed - " + isSubscribed);
        return isSubscribed;
    }

    /**
     *
     * @return true if the trial or subscription end date is still ahead, or Shatap is active
     */
    public static boolean isUserHasTimeLeftForSubscription(Context context) {
        return UserAccountHelper.isUserSubscribedOrInTrial(context);
    }

    /**
     *  reads the renewable subscription flag saved in shared prefs
     */
    public static boolean isUserHasRenewablePurchase(Context context){
        L.d(TAG,"calling isUserHasRenewablePurchase() is renewable? " + SharedPrefsUtil.getInstance().isRenewableSubscription(context));
        return SharedPrefsUtil.getInstance().isRenewableSubscription(context);
    }

    public static void setUserHaveRenewablePurchase(Context context,boolean isRenewible) {
        L.d(TAG,"calling setUserHasRenewablePurchase() is renewable? " + isRenewible);
        SharedPrefsUtil.getInstance().setRenewableSubscription(context,isRenewible);
    }

    public static boolean isUserPurchasedRecurringSubscriptionOnce(Context context) {
        return SharedPrefsUtil.getInstance().isPurchasedRenewableSubscriptionOnce(context);
    }

    public static void setUserPurchasedRecurringSubscriptionOnce(Context context,boolean isPurchased) {
        // Only true is ever written, so this method can never clear the purchased-once flag once
        // it is set.
        if(isPurchased == true){
            SharedPrefsUtil.getInstance().setPurchasedRenewableSubscriptionOnce(context,isPurchased);
        }
    }

    private static boolean isUserSubscribedOrInTrial(Context context) {
        Date trialEndDate = SharedPrefsUtil.getInstance().getTrialEndDate(context);
        Date subscriptionEndDate = SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(context);
        Date today = new Date();
        L.d(TAG,"in isUserSubscribedOrInTrial dates strings - trialEndDate : "
                + trialEndDate + " subscriptionEndDate - " + subscriptionEndDate);
        // Both comparisons are strict and handle null: a missing date counts as no time left, and
        // an end date exactly equal to now also counts as expired.
        boolean isUserInFreeTrialEndsLater = trialEndDate != null && trialEndDate.after(today);
        boolean isUserSubscribedEndsLater = subscriptionEndDate != null && subscriptionEndDate.after(today);
        L.f(UserAccountHelper.TAG, "checking date in PurchaseUtil : "
                + "in trial ? " +  isUserInFreeTrialEndsLater + " subscribed? " + isUserSubscribedEndsLater);
        return isUserSubscribedEndsLater || isUserInFreeTrialEndsLater || ShatapUtil.getInstance().getIsShatapActive();
    }

    public static void purchasedButYediotServerFailedStatusDisabled(Context context) {
        String lastToken = SharedPrefsUtil.getInstance().getPurchaseToken(context);
        L.i("purchasedButYediotServerFailedStatusDisabled() " + lastToken);
        // Overwrites the stored token with an empty string rather than removing it; when
        // getPurchaseToken returns null, nothing is written.
        if(lastToken != null) {
            SharedPrefsUtil.getInstance().savePurchaseToken(context,"");
        }
    }

    private static void purchasedButYediotServerFailedStatusEnabled(Context context,String purchaseToken) {
        L.d("purchasedButYediotServerFailedStatusEnabled() " + purchaseToken);
        SharedPrefsUtil.getInstance().savePurchaseToken(context,purchaseToken);
    }

    /**
     * Grants access locally before the server confirms. The token is saved first, then the end
     * date is stored through PurchaseHelper, so the date check in isUserSubscribed passes from
     * then on. GregorianCalendar handles month rollover, so thirty days from the 20th of a 31-day
     * month lands on the 19th of the next month.
     */
    public static void updatePurchaseTemporaryUntilYediotServerResponse(Context context, String purchaseToken){
        Calendar endDateCalendar = new GregorianCalendar();
        endDateCalendar.add(Calendar.DATE, 30); // temporary end date: 30 days from now
        Date localServerSuccessEndDate = endDateCalendar.getTime();
        L.w("calling local date update " + localServerSuccessEndDate);
        UserAccountHelper.purchasedButYediotServerFailedStatusEnabled(context,purchaseToken);
        UserAccountHelper.updateBaseSuccessfulUserStatusInSharedPref(context,localServerSuccessEndDate);

    }

    /**
     * saves the given subscription end date as the user's time status in shared prefs
     */
    public static void updateBaseSuccessfulUserStatusInSharedPref(Context context, Date baseSubscribedEndDate){
        PurchaseHelper.updateUserTimeStatusInSharedPref(context,baseSubscribedEndDate);
    }

    /**
     * Applies a server response in two steps. First, the purchased-once flag follows the
     * response's renewable value. Second, the renewable flag is set only when that value is true
     * and the parsed end date is still in the future. For example, a renewable response whose end
     * date has passed marks purchased-once but stores renewable as false.
     */
    public static void updateRecurringStatusFromYediotSign(Context context, BaseResponse baseResponseFromYediot){
        UserAccountHelper.setUserPurchasedRecurringSubscriptionOnce(context,baseResponseFromYediot.isRenewableSubscription());
        /** recurring user have time left? **/
        Date dateFromYediot = baseResponseFromYediot.getParsedEndDate();
        boolean isUserSubscribedValid = UserAccountHelper.isServerTimeGreaterFromCurrentTime(dateFromYediot);
        L.d(TAG,"calling updateRecurringStatusFromYediotSign() renewable? " + baseResponseFromYediot.isRenewableSubscription() + " user have time? " + isUserSubscribedValid);
        UserAccountHelper.setUserHaveRenewablePurchase(context,isUserSubscribedValid && baseResponseFromYediot.isRenewableSubscription());
    }

    /**
     * Uses a strict comparison with the current clock. dateFromServer must be non-null, because
     * calling after on null throws NullPointerException.
     */
    public static boolean isServerTimeGreaterFromCurrentTime(Date dateFromServer) {
        Date now = new Date();
        return dateFromServer.after(now);
    }

}
