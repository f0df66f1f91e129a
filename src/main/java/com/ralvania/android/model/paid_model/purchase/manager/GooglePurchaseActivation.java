/*
 * Wraps one IabHelper per screen and moves it through three setup states. newInstance starts
 * binding billing. The setup listener changes mSetupState from pending to done or failed, then
 * loads prices and, if a restore callback is already set, checks owned subscriptions. Store
 * queries block, so loadPrices and checkUserSubscription run them on new threads and post their
 * results back through mMainHandler. purchaseConsumableItem works only in the done state.
 * onDestroyCallerActivity disposes the helper and sets the callbacks to null, and the posted
 * runnables check for that before calling out.
 */
package com.ralvania.android.model.paid_model.purchase.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.ralvania.android.model.paid_model.purchase.purchase_helpers.IabException;
import com.ralvania.android.model.paid_model.purchase.purchase_helpers.IabHelper;
import com.ralvania.android.model.paid_model.purchase.purchase_helpers.IabResult;
import com.ralvania.android.model.paid_model.purchase.purchase_helpers.Purchase;
import com.ralvania.android.utils.Constants;
import com.ralvania.android.utils.L;

import org.json.JSONException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Connects a screen to Google Play billing: on connection it loads the subscription prices for the
 * price callback and, when a restore callback is set, checks the owned subscriptions. It only
 * reports what the store answers; the server decides about the subscription. All callbacks run on
 * the main thread.
 */
public class GooglePurchaseActivation {

    private static final String TAG = GooglePurchaseActivation.class.getSimpleName();

    /**
     * The subscriptions that the purchase screens sell.
     */
    private static final List<String> SUBSCRIPTION_SKUS = Arrays.asList(
            Constants.Purchase.SKU__MONTH_PRODUCT, Constants.Purchase.SKU_YEAR_PRODUCT);

    /**
     * Setup states kept in mSetupState. Pending lasts until the setup listener runs; it then sets
     * done or failed from the result.
     */
    private static final int SETUP_PENDING = 0;
    private static final int SETUP_DONE = 1;
    private static final int SETUP_FAILED = 2;

    /**
     * Whether the last billing connection succeeded; shared by all instances.
     */
    private static boolean sIsGoogleConnectionEstablished = false;

    /**
     * Every callback call is posted through this handler, so callers are always called on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private IabHelper mHelper;
    private int mSetupState = SETUP_PENDING;
    private IPurchaseManagerCallback mPurchaseManagerCallback;
    private IPurchaseRestoreCallback mPurchaseRestoreCallback;

    public interface IPurchaseManagerCallback {
        /**
         * sku to price text, for the subscriptions the store knows.
         */
        void onFinishLoadingPrice(ArrayMap<String, String> skuAndPriceMap);
    }

    public interface IPurchaseRestoreCallback {
        /**
         * The store account owns this subscription; the server still has to confirm it.
         */
        void onSuccessfulRestorePurchase(Purchase purchase);

        /**
         * No subscription is owned, or the store could not be asked.
         */
        void onFailedRestorePurchase();

        /**
         * No connection to the billing service, e.g. no Google account or no Play Store.
         */
        void onNoAccountFound();
    }

    /**
     * Starts connecting to the billing service; the callbacks set right after this call receive
     * the results.
     */
    public static GooglePurchaseActivation newInstance(Activity activity) {
        // The setup listener runs later on the main thread, either from onServiceConnected or from
        // a posted runnable. Callbacks set right after this call, in the same main-thread task,
        // are therefore in place when it runs.
        GooglePurchaseActivation purchaseActivation = new GooglePurchaseActivation(activity);
        purchaseActivation.startSetup();
        return purchaseActivation;
    }

    private GooglePurchaseActivation(Activity activity) {
        mActivity = activity;
        // IabHelper keeps only the application context; the activity is held here for launching
        // the purchase screen.
        mHelper = new IabHelper(activity);
    }

    public static boolean isGoogleConnectionEstablished() {
        return sIsGoogleConnectionEstablished;
    }

    public static void setIsGoogleConnectionEstablished(boolean isGoogleConnectionEstablished) {
        sIsGoogleConnectionEstablished = isGoogleConnectionEstablished;
    }

    public void setPurchaseManagerCallback(IPurchaseManagerCallback purchaseManagerCallback) {
        mPurchaseManagerCallback = purchaseManagerCallback;
    }

    public void setPurchaseRestoreCallback(IPurchaseRestoreCallback purchaseRestoreCallback) {
        mPurchaseRestoreCallback = purchaseRestoreCallback;
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    private void startSetup() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null) {
                    // the caller was destroyed meanwhile
                    return;
                }
                L.d(TAG, "billing setup finished: " + result);
                // Updates the static flag shared by every instance.
                setIsGoogleConnectionEstablished(result.isSuccess());
                // On failure no prices are loaded, and a restore callback, if set, is told
                // onNoAccountFound.
                if (result.isFailure()) {
                    mSetupState = SETUP_FAILED;
                    if (mPurchaseRestoreCallback != null) {
                        mPurchaseRestoreCallback.onNoAccountFound();
                    }
                    return;
                }
                mSetupState = SETUP_DONE;
                // Prices are loaded whenever setup succeeds; the restore check runs only if a
                // restore callback was already set. A callback set later needs an explicit
                // checkUserSubscription call, which then works because the state is done.
                loadPrices();
                if (mPurchaseRestoreCallback != null) {
                    checkUserSubscription();
                }
            }
        });
    }

    private void loadPrices() {
        // A local copy, so the worker thread never reads mHelper, which onDestroyCallerActivity
        // sets to null.
        final IabHelper helper = mHelper;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, String> prices = helper.querySkuPrices(IabHelper.ITEM_TYPE_SUBS, SUBSCRIPTION_SKUS);
                    // The map is handed back on the main thread; the callback is read there, so a
                    // caller destroyed meanwhile is not called.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPurchaseManagerCallback != null) {
                                // Copied into an ArrayMap because the callback interface takes
                                // that type.
                                ArrayMap<String, String> priceMap = new ArrayMap<>();
                                priceMap.putAll(prices);
                                mPurchaseManagerCallback.onFinishLoadingPrice(priceMap);
                            }
                        }
                    });
                } catch (IabException e) {
                    // On a store error the price callback is never called; the failure is only
                    // logged.
                    L.e(TAG, "failed loading prices: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Starts the store's purchase screen for the subscription sku. Its result comes back to the
     * activity's onActivityResult with Constants.Purchase.PURCHASE_REQUEST_CODE.
     */
    public void purchaseConsumableItem(String sku) {
        // Before setup succeeds, after it fails or after onDestroyCallerActivity, the request is
        // only logged and nothing opens.
        if (mHelper == null || mSetupState != SETUP_DONE) {
            L.e(TAG, "billing not connected, cannot buy " + sku);
            return;
        }
        try {
            // The store's answer arrives in the activity's onActivityResult, which should hand it
            // to getHelper().handleActivityResult.
            mHelper.launchPurchaseFlow(mActivity, sku, IabHelper.ITEM_TYPE_SUBS, Constants.Purchase.PURCHASE_REQUEST_CODE);
        } catch (IabException e) {
            L.e(TAG, "failed starting purchase of " + sku + ": " + e.getMessage());
        }
    }

    /**
     * Asks the store which subscriptions the account owns and tells the restore callback: the
     * first owned one, none, or no connection. While the connection is still being made, the
     * check runs when it is ready.
     */
    public void checkUserSubscription() {
        // With no callback there is no one to tell. While setup is pending the call returns
        // silently; the setup listener calls it again once setup succeeds.
        if (mPurchaseRestoreCallback == null || mHelper == null || mSetupState == SETUP_PENDING) {
            return;
        }
        // A failed setup is reported at once, on the calling thread, without starting a query.
        if (mSetupState == SETUP_FAILED) {
            mPurchaseRestoreCallback.onNoAccountFound();
            return;
        }
        final IabHelper helper = mHelper;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the query throws, so a store error is reported as
                // onFailedRestorePurchase, the same as owning nothing.
                Purchase owned = null;
                try {
                    List<Purchase> purchases = helper.queryPurchases(IabHelper.ITEM_TYPE_SUBS);
                    if (!purchases.isEmpty()) {
                        // Only the first owned subscription is reported. If both the monthly and
                        // the yearly are owned, the one the store lists first wins.
                        owned = purchases.get(0);
                    }
                } catch (IabException e) {
                    L.e(TAG, "failed querying owned subscriptions: " + e.getMessage());
                }
                final Purchase purchase = owned;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the caller may have been
                        // destroyed while the query ran.
                        if (mPurchaseRestoreCallback == null) {
                            return;
                        }
                        if (purchase != null) {
                            mPurchaseRestoreCallback.onSuccessfulRestorePurchase(purchase);
                        } else {
                            mPurchaseRestoreCallback.onFailedRestorePurchase();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads a purchase from the store's purchase JSON and signature; null when the JSON is bad.
     */
    public Purchase createPurchaseObjectAndExtractData(String itemType, String purchaseData, String dataSignature) {
        try {
            // The Purchase constructor parses purchaseData and throws JSONException when it
            // cannot; that case returns null here.
            return new Purchase(itemType, purchaseData, dataSignature);
        } catch (JSONException e) {
            L.e(TAG, "bad purchase data: " + e.getMessage());
            return null;
        }
    }

    /**
     * Disconnects from the billing service and drops the callbacks; call it when the screen goes.
     */
    public void onDestroyCallerActivity() {
        // After dispose the field is set to null, so the setup listener returns early and repeated
        // calls skip the dispose.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        // With the callbacks set to null, results that are still being posted find no receiver and
        // are dropped.
        mPurchaseManagerCallback = null;
        mPurchaseRestoreCallback = null;
        mActivity = null;
    }
}
