/*
 * Decides when the app must re-verify a subscription and runs that verification.
 * updateSubscriptionEndDateIfNeeded asks isCheckForAccountNeeded, which compares the stored
 * subscription end date and last server call time against a 3-day window. When a check is due,
 * restore fetches the bought token through GooglePurchaseHelper and asks the server with
 * restoreRecurringPurchase; if that gives no future date and the purchase carries a token,
 * subscribeDigitalRecurringPurchaseWithStoredEmail is tried. A future date from either call is
 * stored through PurchaseHelper.updateUserTimeStatusInSharedPref and reported as true; the
 * remaining outcomes report false.
 */
package com.ralvania.android.model.paid_model.purchase.manager;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.ralvania.android.data_layer.PurchaseCallsManager;
import com.ralvania.android.interfaces.PurchaseInterfaces;
import com.ralvania.android.model.paid_model.purchase.purchase_helpers.Purchase;
import com.ralvania.android.purchase.GooglePurchaseHelper;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.PurchaseTestingClass;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.Date;

public class RestorePurchase {

    /*
    This method check if we should make attempt to google servers to get expiry date
     */
    public static void updateSubscriptionEndDateIfNeeded(final Activity activity, final PurchaseInterfaces.OnTaskDone listener) {
        boolean isItTimeToCallGoogle = isCheckForAccountNeeded(activity);
        if (isItTimeToCallGoogle) {
            restore(activity, listener);
        } else {
            // No check is due, so success is reported at once without any network call.
            listener.onFinished(true);
        }

    }


    /*
    checks the stored subscription end date and last server call time against a 3 day window
     */
    static boolean isCheckForAccountNeeded(Activity activity) {
        //check current time with current date user have
        long userEndDate = SharedPrefsUtil.getInstance().getSubscriptionEndDate(activity);
        L.f("inside isCheckForAccountNeeded() current userEndDate " + new Date(userEndDate));
        //check time between last server call
        long lastServerCall = SharedPrefsUtil.getInstance().getLastDateRequestDateInMilli(activity);
        L.f("inside isCheckForAccountNeeded() last server call " + new Date(lastServerCall));
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an int, so the product does
        // not overflow before widening to long.
        long dayEdge = 3 * 24 * 3600 * 1000; //3 days
        long currentTime = System.currentTimeMillis();
        // check if user near 3 days left in subscription
        boolean nearExpiry = (userEndDate - currentTime) <= dayEdge;
        // check that the last server call is not more than 3 days ago
        boolean timeForPurchaseCall = (currentTime - lastServerCall) <= dayEdge;
        // Example: end date 5 days away and last call 1 day ago gives false; end date 2 days away,
        // an end date already past, or a last call 4 days ago each give true.
        return nearExpiry || !timeForPurchaseCall;
    }


    private static void restore(final Activity activity, final PurchaseInterfaces.OnTaskDone listener) {
        // The price callback is left empty; only the restore callback drives the outcome.
        GooglePurchaseHelper.getBoughtToken(activity, new GooglePurchaseActivation.IPurchaseManagerCallback() {
            @Override
            public void onFinishLoadingPrice(ArrayMap<String, String> priceMap) {

            }
        }, new GooglePurchaseActivation.IPurchaseRestoreCallback() {
            @Override
            public void onSuccessfulRestorePurchase(final Purchase purchase) {
                L.w("UserAccountHelper", "calling onSuccessfulRestorePurchase() and purchase is null? " + (purchase == null));
                PurchaseCallsManager.restoreRecurringPurchase(activity, purchase, new PurchaseHelper.DateCallback() {
                    @Override
                    public void onTimeReceived(Date date) {
                        // A date counts only if it is non-null and strictly after the current
                        // time.
                        boolean isNewDateValid = date != null && date.getTime() > System
                                .currentTimeMillis();
                        // if server date valid
                        if (isNewDateValid) {
                            PurchaseTestingClass.getInstance().setRestoreTime(date);
                            // The date is already in the future here, so forceUpdateUserTime lets
                            // the save through and the 3-day window restarts.
                            PurchaseHelper.updateUserTimeStatusInSharedPref(activity, date);
                            listener.onFinished(true);
                        } else {
                            // The fallback call needs a non-empty token; a null purchase or
                            // missing token ends as a failure.
                            if (purchase != null && purchase.getToken() != null && purchase.getToken().length() > 0) {
                                PurchaseCallsManager.subscribeDigitalRecurringPurchaseWithStoredEmail(activity, purchase, new PurchaseHelper.DateCallback() {
                                    @Override
                                    public void onTimeReceived(Date date) {
                                        boolean isNewDateValid = date != null && date.getTime() > System
                                                .currentTimeMillis();
                                        if (isNewDateValid) {
                                            PurchaseTestingClass.getInstance().setSubscribeTime(date);
                                            PurchaseHelper.updateUserTimeStatusInSharedPref(activity, date);
                                            listener.onFinished(true);
                                        } else {
                                            // Neither call produced a future date, so stored dates
                                            // stay as they were.
                                            listener.onFinished(false);
                                        }
                                    }
                                });
                            } else {
                                L.f("Failed to get token from google , i restore purchase failed as a result");
                                listener.onFinished(false);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailedRestorePurchase() {
                L.f("Failed to get token from google");
                // The listener is notified before the renewable flag is cleared, so code it runs
                // synchronously still sees the old flag.
                listener.onFinished(false);
                L.d("UserAccountHelper", "calling setUserHaveRenewablePurchase() from onFailedRestorePurchase");
                UserAccountHelper.setUserHaveRenewablePurchase(activity, false);
            }

            @Override
            public void onNoAccountFound() {
                L.f("Failed to establish connection with Google");
                // Unlike a failed restore, the renewable-purchase flag is left unchanged here.
                listener.onFinished(false);
            }
        });
    }


}
