/*
 * Holds the billing flow shared by the purchase screens: on create it resolves the host's blocker
 * manager, hides the side menu, gets a GooglePurchaseActivation bound to this fragment and asks
 * the server for discount parameters. Store prices arrive through onFinishLoadingPrice, are kept
 * in mMonthPrice and mYearPrice, and subclasses render them in assignSkuPricesToWidgets and the
 * discount in updateSavingPrecents. A completed purchase returns through onActivityResult, which
 * records it locally, reports it and hands a result Bundle to the blocker manager. Restore answers
 * through a callback set just before checkUserSubscription. onDestroy releases the purchase
 * manager and shows the side menu again.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.PurchaseCallsManager;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.model.paid_model.purchase.manager.GooglePurchaseActivation;
import com.ralvania.android.model.paid_model.purchase.purchase_helpers.IabHelper;
import com.ralvania.android.model.paid_model.purchase.purchase_helpers.Purchase;
import com.ralvania.android.purchase.GooglePurchaseHelper;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleBlockerFragmentManager;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models.Saving;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.AppFlyerUtils;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base purchase fragment - abstract class which other purchase fragments extend.<br>
 * This fragment handles the google billing logic and the common behaviour of the implementing fragments.
 * It also implements helper methods that are used by child classes.
 * mMonthPrice and mYearPrice come from the Google store price callback,
 * mMonthDescription and mYearDescription come from the string resources.
 */
public abstract class PurchaseBaseFragment extends Fragment implements GooglePurchaseActivation.IPurchaseManagerCallback{

    public static final String TAG = PurchaseBaseFragment.class.getSimpleName();

    /**
     * Created in onCreate with this fragment as its callback and set to null in onDestroy, so it
     * is only usable between those two calls.
     */
    protected GooglePurchaseActivation mGooglePurchaseActivation;

    /**
     * Warning - If there is a mess with the monthly and yearly subscription prices values,
     * check first how the <code>{@link #extractPricesFromMapCallback(ArrayMap)}</code>
     * method correlates these values.
     * These values are set in extractPricesFromMapCallback
     */
    protected String mMonthPrice = "";
    protected String mYearPrice = "";
    protected String mMonthDescription = "";
    protected String mYearDescription = "";
    protected String saving = "";

    /**
     * Taken from the host activity; it stays null when the host is none of ArticleViewerActivity,
     * NewspaperActivityOnline or FreeArticlesActivity.
     */
    protected ArticleBlockerFragmentManager mArticleBlockerFragmentManager;
    protected int mFragmentMode = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animation flag is saved every time a purchase screen is created, before any other
        // setup.
        updateFeedAnimationStatus();
        // getActivity is dereferenced directly, so the fragment must be attached when onCreate
        // runs.
        mMonthDescription = getActivity().getString(R.string.purchase_month_subscription_description);
        mYearDescription = getActivity().getString(R.string.purchase_year_subscription_description);
        // Passing this registers the fragment as IPurchaseManagerCallback, which is how
        // onFinishLoadingPrice reaches it.
        mGooglePurchaseActivation = GooglePurchaseHelper.getPurchaseManager(getActivity(), this);
        initArticleBlockerFragmentManager();
        // The side menu stays hidden for NewspaperActivityOnline hosts while this screen exists;
        // onDestroy and removeFragment show it again.
        if (getActivity() instanceof NewspaperActivityOnline) {
            ((NewspaperActivityOnline) getActivity()).setVisibilityToSideMenu(false);
        }

        // Fired last, after all setup; its answer arrives asynchronously in updateSavingPrecents.
        getDiscountPrices();
    }

    private void getDiscountPrices(){
        // Retrofit delivers these callbacks on the Android main thread, so updateSavingPrecents
        // can touch views directly. A failed request does nothing and the badge keeps its layout
        // state.
        RetrofitClient.getCallsInstance().getDiscountParams().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Saving saving = ParseSaving(response);
                // saving may be null here, so every implementation must accept null.
                updateSavingPrecents(saving);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Reads the whole body once as a string and builds a Saving from four JSON fields; if the body
     * is absent, is not JSON or lacks any of Google, Background, Opacity or ActiveGoogle, the
     * exception is swallowed and null is returned. For
     * {"Google":"20","Background":"#FF0000","Opacity":0.8,"ActiveGoogle":true} the result holds
     * percents 20, that color, alpha 0.8 and active true.
     */
    private Saving ParseSaving(Response<ResponseBody> response) {
        Saving saving = null;
        if (response != null && response.body() != null) {
            try {

                String body = response.body().string();
                JSONObject responseObj = new JSONObject(body);

                String  percents      =     responseObj.getString("Google");
                String  background      =     responseObj.getString("Background");
                double  alpha       =     responseObj.getDouble("Opacity");
                boolean active   =     responseObj.getBoolean("ActiveGoogle");

                saving = new Saving(percents,background,alpha,active);
            } catch (Exception e) {
            }
        }
        return saving;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is released and the field nulled so nothing uses it after destruction;
        // NewspaperActivityOnline hosts then get their side menu back.
        if (mGooglePurchaseActivation != null) {
            mGooglePurchaseActivation.onDestroyCallerActivity();
            mGooglePurchaseActivation = null;
        }

        if (getActivity() instanceof NewspaperActivityOnline) {
            ((NewspaperActivityOnline) getActivity()).setVisibilityToSideMenu(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(TAG, " onActivityResult(" + requestCode + "," + resultCode + "," + data);
        try {
            // Any NullPointerException in this block, for example from a null manager after
            // onDestroy or a null data Intent, is caught and the result is dropped.
            IabHelper iabHelper = mGooglePurchaseActivation.getHelper();
            Log.i("avery","dummy log");
            Log.i("avery", "data : " + data);
            if (iabHelper == null) {
                return;
            }
            // Pass on the activity result to the helper for handling
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 10001) {
                // Reached only when the helper handled the result and the request code is 10001;
                // the raw extras are read again here to build the purchase record.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                L.d(TAG, "response is " + responseCode);

                // Only a successful result with purchase data continues; a cancel or missing data
                // leaves the screen as it is.
                if (resultCode == Activity.RESULT_OK && purchaseData != null) {
                    // Builds a Purchase of type inapp from the returned JSON and signature; its
                    // token, SKU and auto-renew flag feed every step below.
                    final Purchase purchase = mGooglePurchaseActivation.createPurchaseObjectAndExtractData("inapp", purchaseData, dataSignature);
                    String purchaseToken = purchase.getToken();
                    L.d("sending data to norvale server, sku is " + purchase.getSku() + " package is " + purchase.getPackageName());
                    // The loading layout appears before the account is updated and the result is
                    // sent, so progress shows while the manager handles the Bundle.
                    mArticleBlockerFragmentManager.showLoadingLayout();
                    // The token is stored as a temporary purchase and the renewable and
                    // once-purchased flags are set before any server answer arrives.
                    UserAccountHelper.updatePurchaseTemporaryUntilYediotServerResponse(getActivity(), purchaseToken);
                    UserAccountHelper.setUserHaveRenewablePurchase(getActivity(),true);
                    UserAccountHelper.setUserPurchasedRecurringSubscriptionOnce(getActivity(), true);
                    
                    reoportToAnalytics(purchase);
                    // 0, 104 and -1 go into the result Bundle as ERROR_TYPE, SCREEN_TYPE and
                    // fragmentMode.
                    mArticleBlockerFragmentManager.onRequestResult(purchaseResponseFlowData(
                            0, 104, -1, purchase));
                }
            }
        } catch (NullPointerException e) {
        }

    }

    /**
     * Sends two screen events, then a Purchase event to AppFlyerUtils keyed by SKU with a numeric
     * price.
     */
    private void reoportToAnalytics(Purchase purchase) {
        // onPurchase - PAID
        TrackerUtil.getInstance().sendScreen(getContext(),
                "/Purchase/Store/" + purchase.getItemType());
        TrackerUtil.getInstance().sendScreen(getContext(),
                "/Purchase/Thanks-For-Purchase/"
                        + purchase.getItemType()
                        + "&AutoRenew="
                        + (purchase.isAutoRenewing() == true ? "True" : "false")
                        + "/");


        // The bought plan's price string loses its first character and its last two before
        // parsing, and any SKU other than the monthly one uses the yearly price. A null price, a
        // string that is too short or an unparsable remainder throws and is caught, so no Purchase
        // event is sent.
        double price = 0;
        try {
            if ("yed_month201802_renewal_subscription".equals(purchase.getSku())) {
                price = Double.parseDouble(mMonthPrice.substring(1, mMonthPrice.length() - 2));
            } else {
                price = Double.parseDouble(mYearPrice.substring(1, mYearPrice.length() - 2));
            }
            Map<String, Object> value = new ArrayMap<String, Object>();
            value.put(purchase.getSku(), price);
            AppFlyerUtils.sendEvent("Purchase",value);
        }catch (Exception ex){}
    }

    /**
     * Picks the manager from whichever of the three supported host types this is; for any other
     * host the field stays null.
     */
    private void initArticleBlockerFragmentManager() {
        if (getActivity() instanceof  ArticleViewerActivity) {
            L.d(TAG, "from ArticleViewerActivity");
            mArticleBlockerFragmentManager = ((ArticleViewerActivity) getActivity()).getArticleBlockerFragmentManager();
        } else if (getActivity() instanceof NewspaperActivityOnline) {
            L.d(TAG, "from NewspaperActivityOnline");
            mArticleBlockerFragmentManager = ((NewspaperActivityOnline) getActivity()).getArticleBlockerFragmentManager();
        } else if (getActivity() instanceof FreeArticlesActivity){
            L.d(TAG, "from FreeArticlesActivity");
            mArticleBlockerFragmentManager = ((FreeArticlesActivity) getActivity()).getArticleBlockerFragmentManager();
        }
    }

    /**
     * Reads the manager from the host again before each removal instead of using the stored one;
     * only NewspaperActivityOnline also gets its side menu back here, and other hosts are ignored.
     */
    void removeFragment(int fragmentMode) {
        if (getActivity() instanceof ArticleViewerActivity) {
            mArticleBlockerFragmentManager = ((ArticleViewerActivity) getActivity()).getArticleBlockerFragmentManager();
            mArticleBlockerFragmentManager.removeFragment(fragmentMode);
        } else if (getActivity() instanceof NewspaperActivityOnline) {
            mArticleBlockerFragmentManager = ((NewspaperActivityOnline) getActivity()).getArticleBlockerFragmentManager();
            mArticleBlockerFragmentManager.removeFragment(fragmentMode);
            ((NewspaperActivityOnline) getActivity()).setVisibilityToSideMenu(true);

        }
        else if (getActivity() instanceof FreeArticlesActivity){
            mArticleBlockerFragmentManager = ((FreeArticlesActivity) getActivity()).getArticleBlockerFragmentManager();
            mArticleBlockerFragmentManager.removeFragment(fragmentMode);
        }
    }

    @Override
    public void onFinishLoadingPrice(ArrayMap<String, String> skuAndPriceMap) {
        // Prices are stored before the widgets refresh, so assignSkuPricesToWidgets reads the new
        // values.
        extractPricesFromMapCallback(skuAndPriceMap);
        assignSkuPricesToWidgets();
    }

    /**
     * Implementations must tolerate being called before their views exist, since both onResume and
     * the price callback call it.
     */
    abstract void assignSkuPricesToWidgets();

    /**
     * Looks up each plan's price by its SKU; a key missing from the map stores null, which the
     * getters turn into an empty string.
     */
    void extractPricesFromMapCallback(ArrayMap<String, String> skuAndPriceMap) {
    /*
    * PLEASE NOTE -
    * If there is a mess with the monthly and yearly subscription prices values,
    * check first how the the google store returns its arrayMap.
    */
        mMonthPrice = skuAndPriceMap.get("yed_month201802_renewal_subscription");
        mYearPrice = skuAndPriceMap.get("yed_yearly201802_renewal_subscription");
    }

    /**
     * Packs the result codes and the purchase's token, SKU, auto-renew flag and item type under
     * the keys the blocker manager reads; purchase must not be null.
     */
    Bundle purchaseResponseFlowData(int errorType, int screenType, int fragmentMode, Purchase purchase) {
        Bundle data = new Bundle();
        data.putInt("ERROR_TYPE", errorType);
        data.putInt("SCREEN_TYPE", screenType);
        data.putInt("fragmentMode", fragmentMode);
        data.putString("TOKEN_KEY", purchase.getToken());
        data.putString("RECURRING_SUBSCRIPTION_TYPE", purchase.getSku());
        data.putBoolean("IS_RENEWABLE_PURCHASE", purchase.isAutoRenewing());
        data.putString("purchaseType", purchase.getItemType());
        return data;
    }

    /**
     * Uses the same code keys as the purchase result but with fixed values 9, 101 and -1 and no
     * purchase fields; sent whenever restore cannot run or fails.
     */
    Bundle purchaseErrorData() {
        Bundle data = new Bundle();
        data.putInt("ERROR_TYPE", 9);
        data.putInt("SCREEN_TYPE", 101);
        data.putInt("fragmentMode", -1);
        return data;
    }

    void restoreAccount() {
        L.d(TAG, "clicking on restore account");
        // The connection flag is static and shared across instances; once onNoAccountFound clears
        // it, every later restore goes straight to the error Bundle.
        if (GooglePurchaseActivation.isGoogleConnectionEstablished()) {
            // The callback must be set before checkUserSubscription, which reports back through
            // it.
            mGooglePurchaseActivation.setPurchaseRestoreCallback(new GooglePurchaseActivation.IPurchaseRestoreCallback() {
                @Override
                public void onSuccessfulRestorePurchase(Purchase purchase) {
                    L.d(TAG, "onSuccessfulRestorePurchase callback type is " + purchase.getSku());
                    // A found purchase is handed to PurchaseCallsManager together with the blocker
                    // manager, which shows the outcome.
                    PurchaseCallsManager.restoreRecurringPurchase(getActivity(), purchase, mArticleBlockerFragmentManager);

                }

                @Override
                public void onFailedRestorePurchase() {
                    L.w(TAG, "failed the purchase callback");
                    mArticleBlockerFragmentManager.onRequestResult(purchaseErrorData());
                }

                @Override
                public void onNoAccountFound() {
                    L.w(TAG, "failed establish google connection - probably no account found on device");
                    // Clears the flag without sending any result, so the screen shows nothing new
                    // for this attempt.
                    GooglePurchaseActivation.setIsGoogleConnectionEstablished(false);
                }
            });
            mGooglePurchaseActivation.checkUserSubscription();
        } else {
            mArticleBlockerFragmentManager.onRequestResult(purchaseErrorData());
        }
    }

    /**
     * Marks the feed animation status as updated in the shared preferences.
     */
    private void updateFeedAnimationStatus() {
        L.d(TAG, "updating animation status");
        SharedPrefsUtil.getInstance().saveIsAnimationStatusUpd(getActivity(), true);
    }

    // returns an empty string while the price has not been loaded
    public String getMonthPrice() {
        // null comes from a SKU missing in the store map; both null and the initial empty value
        // end as an empty string.
        return mMonthPrice != null ? addSpaceBeforeNIS(mMonthPrice) : "";
    }

    public String getYearPrice() {
        return mYearPrice != null ? addSpaceBeforeNIS(mYearPrice) : "";
    }

    // moves the leading currency symbol to the end, separated by a space
    private String addSpaceBeforeNIS(String priceString) {
        if (priceString == null || priceString.isEmpty()) {
            return "";
        } else {
            // Whatever the first character is gets moved, so "$4.99" becomes "4.99 $", and a
            // one-character string becomes a space followed by that character.
            String possibleNIS = String.valueOf(priceString.charAt(0));

            priceString = priceString.substring(1);
            return priceString.concat(" " + possibleNIS);
        }
    }

    /**
     * Called from the discount request callback, with null when no Saving could be parsed.
     */
    protected abstract void updateSavingPrecents(Saving saving);

}
