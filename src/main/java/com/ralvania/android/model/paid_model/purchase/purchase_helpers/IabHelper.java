/*
 * Wraps the Play Store's IInAppBillingService interface. startSetup binds the service, and
 * onServiceConnected sets mSetupDone only after confirming subscription support. Each query first
 * calls checkSetupDone, which throws IabException when setup is not done or the service is gone.
 * Answers arrive as Bundles whose RESPONSE_CODE toResponseCode turns into an int, and any code
 * other than OK becomes an IabException carrying it. launchPurchaseFlow records its request code
 * so that handleActivityResult can claim the store's answer, and dispose unbinds the service and
 * resets all state.
 */
package com.ralvania.android.model.paid_model.purchase.purchase_helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ralvania.android.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the Play Store's in-app billing service (API version 3): binds it, reads prices and
 * owned items, and starts the purchase screen. It grants nothing itself: what the store answers is
 * handed to the caller. The query methods block, so they must run off the main thread.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    /**
     * Response codes as the billing service returns them in RESPONSE_CODE.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * Negative codes made by this helper for its own failures, so they cannot collide with the
     * store's non-negative codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Item type strings passed to the service to select one-time items or subscriptions.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Billing API version passed in every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Keys of the Bundles exchanged with the billing service.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * The application context is used for both bindService and unbindService, so the two calls
     * always use the same context and no activity is held.
     */
    private final Context mContext;
    /**
     * Null until onServiceConnected runs, and again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; null when binding failed, so nothing is unbound then.
     */
    private ServiceConnection mServiceConn;
    /**
     * True only between a successful subscription-support check and a disconnect or dispose.
     */
    private boolean mSetupDone = false;
    /**
     * Request code of the purchase screen that is open, -1 when none.
     */
    private int mPurchaseRequestCode = -1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Binds the billing service and checks that it supports subscriptions. The listener is called
     * on the main thread, also when the device has no billing service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Created before bindService, because the system delivers the connection to this object.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Turns the raw binder into the typed AIDL interface used by every query below.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service gave no interface."));
                    return;
                }
                try {
                    // Support is checked for subscriptions, so a device where only one-time items
                    // work still ends setup with the store's non-OK code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Subscriptions are not available."));
                        return;
                    }
                    // Set only on the OK path, so checkSetupDone lets queries through only after
                    // this point.
                    mSetupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                L.d(TAG, "billing service disconnected");
                // Until onServiceConnected runs again, queries throw through checkSetupDone.
                mService = null;
                mSetupDone = false;
            }
        };

        // The package is set so the intent names its target explicitly; bindService rejects
        // implicit service intents on newer Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            // Returns false when no such service exists, for example without the Play Store; a
            // SecurityException is treated the same way.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // The failure is posted rather than reported directly, so the listener runs after
        // startSetup returns and on the main thread, as on the connected path.
        if (!bound) {
            // Set to null so dispose does not try to unbind a connection that was never bound.
            mServiceConn = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Returns sku to price text, as the store shows it, for the given skus it knows.
     */
    public Map<String, String> querySkuPrices(String itemType, List<String> skus) throws IabException {
        // Throws before touching mService when setup has not finished or the service has
        // disconnected.
        checkSetupDone();
        Bundle querySkus = new Bundle();
        // Copied into an ArrayList, because that is the type the Bundle stores under ITEM_ID_LIST.
        querySkus.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(skus));
        try {
            // A blocking call across processes, which is why callers run this on a worker thread.
            Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
            int response = getResponseCodeFromBundle(skuDetails);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error getting sku details.");
            }
            Map<String, String> prices = new HashMap<>();
            // Each entry is a JSON string; for example {"productId":"a","price":"$1.99"} puts a →
            // "$1.99" in the map.
            ArrayList<String> details = skuDetails.getStringArrayList(DETAILS_LIST);
            // A missing list yields an empty map, not an error.
            if (details != null) {
                for (String detail : details) {
                    // An entry without productId or price throws JSONException, which turns the
                    // whole call into IABHELPER_BAD_RESPONSE.
                    JSONObject o = new JSONObject(detail);
                    prices.put(o.getString("productId"), o.getString("price"));
                }
            }
            return prices;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while getting sku details.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad sku details from the store.", e);
        }
    }

    /**
     * Returns the items of the type that the store's account owns, following continuation tokens.
     */
    public List<Purchase> queryPurchases(String itemType) throws IabException {
        checkSetupDone();
        List<Purchase> purchases = new ArrayList<>();
        // Null asks for the first page of owned items.
        String continuationToken = null;
        try {
            do {
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuationToken);
                int response = getResponseCodeFromBundle(ownedItems);
                // A non-OK code on any page throws, and the purchases gathered from earlier pages
                // are lost.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error getting owned items.");
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                if (purchaseDataList != null) {
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        // Signatures are paired with purchases by index. A missing or shorter
                        // signature list gives a null signature instead of an index error.
                        String signature = signatureList != null && i < signatureList.size() ? signatureList.get(i) : null;
                        purchases.add(new Purchase(itemType, purchaseDataList.get(i), signature));
                    }
                }
                // Loops while the store returns a non-empty token. For example, page one returns
                // two items and a token, and page two returns one item and none: the result holds
                // three purchases.
                continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (continuationToken != null && !continuationToken.isEmpty());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while getting owned items.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data from the store.", e);
        }
        return purchases;
    }

    /**
     * Opens the store's purchase screen for the sku. Its result comes back to the activity's
     * onActivityResult with requestCode, to be passed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode) throws IabException {
        checkSetupDone();
        try {
            // Asks the store for the purchase screen, passing an empty developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, "");
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Unable to buy item " + sku);
            }
            // The PendingIntent that opens the store's purchase screen.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            if (pendingIntent == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "No purchase screen for " + sku);
            }
            // Recorded before launching so handleActivityResult can recognise the answer; it is
            // reset below if the launch fails.
            mPurchaseRequestCode = requestCode;
            // The empty Intent and zero flags add nothing to the store's own intent.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.", e);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseRequestCode = -1;
            throw new IabException(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.", e);
        }
    }

    /**
     * Returns true when the result belongs to the purchase screen this helper opened; the caller
     * then reads the purchase from the data. Any other result is left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code leave the pending code unchanged and are not
        // claimed.
        if (requestCode != mPurchaseRequestCode) {
            return false;
        }
        // Reset so the same request code is claimed only once per launch.
        mPurchaseRequestCode = -1;
        // Missing data counts as a store error. The code is only logged; turning the data into a
        // purchase is left to the caller.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : getResponseCodeFromIntent(data);
        L.d(TAG, "purchase result " + resultCode + ", response " + getResponseDesc(response));
        return true;
    }

    /**
     * Unbinds the service; the helper cannot be used afterwards.
     */
    public void dispose() {
        // unbindService throws IllegalArgumentException for a connection that is not bound; that
        // case is caught and only logged.
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                L.e(TAG, "billing service was not bound");
            }
        }
        // After this, a second call finds mServiceConn null and skips unbinding, and every query
        // throws through checkSetupDone.
        mServiceConn = null;
        mService = null;
        mSetupDone = false;
    }

    /**
     * Gives "code:text" for logs; an unlisted code such as 2 gives "2:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "7:Item Already Owned";
            case IABHELPER_REMOTE_EXCEPTION:
                return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE:
                return "-1002:Bad response received";
            case IABHELPER_SEND_INTENT_FAILED:
                return "-1004:Send intent failed";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
                return "-1009:Subscriptions not available";
            default:
                return code + ":Unknown";
        }
    }

    private void checkSetupDone() throws IabException {
        // Both conditions are checked, because a disconnect sets mService to null and clears
        // mSetupDone.
        if (!mSetupDone || mService == null) {
            throw new IabException(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "In-app billing is not set up.");
        }
    }

    /**
     * The response code may come as an Integer or a Long; a missing one means OK, a missing bundle
     * a bad response.
     */
    private static int getResponseCodeFromBundle(Bundle bundle) {
        // A null Bundle becomes IABHELPER_BAD_RESPONSE, which the callers then throw as a non-OK
        // code.
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        return toResponseCode(bundle.get(RESPONSE_CODE));
    }

    private static int getResponseCodeFromIntent(Intent intent) {
        // An Intent without extras yields a null code, which toResponseCode reads as OK.
        Object code = intent.getExtras() == null ? null : intent.getExtras().get(RESPONSE_CODE);
        return toResponseCode(code);
    }

    /**
     * A missing code reads as OK. An Integer is returned as is. A Long is narrowed, for example 7L
     * gives 7. Any other type, such as a String, gives IABHELPER_BAD_RESPONSE.
     */
    private static int toResponseCode(Object code) {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }
}
