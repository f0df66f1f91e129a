/*
 * Drives the paywall overlay shown over an article or newspaper screen by swapping purchase,
 * promotion and result fragments into one container view. The last fragment shown is kept in
 * mCurrentFragment, and the is...Showing checks and the removal methods act on it. A request
 * result arrives through onRequestResult, which logs analytics for its error code, tells the
 * registered callback about a success, hides the loading dots and shows a ResultFragment built
 * from the same bundle. Two flags set by the host mark a plain or composite success flow and
 * decide how that result screen is closed later. The context passed in must be a BaseActivity,
 * since the constructor casts it.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.eyalbira.loadingdots.LoadingDots;
import com.ralvania.android.R;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.base_screen.BaseActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.activity.IOnRequestResultListener;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.ActivationFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PromotionCodeFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PromotionCodeSuccessFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.ResultFragment;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.AppFlyerUtils;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;

public class ArticleBlockerFragmentManager implements IOnRequestResultListener {

    public static final String TAG = "ArticleBlockerFragmentManager";
    public static final int RESTORE_PURCHASE_SCREEN = 101;
    public static final String MODE = "fragmentMode";
    /**
     * Modes passed to removeFragment; only a value other than MODE_NAVIGATION_DRAWER and
     * MODE_NEWSPAPER_ACTIVITY_NON_BLOCKER can let that method close the host activity.
     */
    public static final int MODE_NAVIGATION_DRAWER = 1;
    public static final int MODE_NEWSPAPER_ACTIVITY = 2;
    public static final int MODE_NEWSPAPER_ACTIVITY_NON_BLOCKER = 4;
    public static final String NO_PURCHASE_TOKEN = "emptyToken";
    /**
     * Keys into the SparseArray handed to the constructor: the fragment container view, the
     * loading RelativeLayout and its LoadingDots.
     */
    public static final int KAY_CONTAINER = 0;
    public static final int KAY_LOADING_LAYOUT = 1;
    public static final int KAY_LOADING_DOTS = 2;
    private Context mContext;
    private FragmentManager mFragmentManager;
    private View mContainer;
    private RelativeLayout mLoadingLayout;
    private LoadingDots mLoadingDots;
    /**
     * Last fragment passed to a start method; it is not cleared when fragments are removed, so the
     * showing checks also test isVisible.
     */
    private Fragment mCurrentFragment;
    private PurchaseResultCallback mResultCallback;
    /**
     * Set by the host through the setters; each flag is reset only by its own closing method, and
     * only when the current fragment is a ResultFragment.
     */
    private boolean mIsCompositeSuccessFlow, mIsPlainSuccessFlow;

    public void setResultCallback(PurchaseResultCallback callback){
        mResultCallback = callback;
    }

    public interface PurchaseResultCallback {
        void onSuccessfulPurchase();
    }

    /**
     * Reads the three views from the array by the KAY_ keys and takes the fragment manager from
     * the context, so the context must be a BaseActivity; the caller name lookup here only logs
     * it.
     */
    public ArticleBlockerFragmentManager(Context context, SparseArray<Object> blockerLayoutItems) {
        mContext = context;
        mContainer = (View)blockerLayoutItems.get(KAY_CONTAINER);
        mLoadingLayout = (RelativeLayout)blockerLayoutItems.get(KAY_LOADING_LAYOUT);
        mLoadingDots = (LoadingDots) blockerLayoutItems.get(KAY_LOADING_DOTS);
        mFragmentManager = ((BaseActivity) mContext).getSupportFragmentManager();

        getActivityCallerName(context);
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public View getFragmentContainer() {
        return mContainer;
    }

    /**
     * Replaces whatever is in the container with a fade, tagging and pushing it as
     * purchaseFragment; commitAllowingStateLoss lets this run even after the activity saved its
     * state, at the cost of the change being lost on restore.
     */
    public void startPurchaseFragment(Fragment fragment) {
        L.f(TAG, "startPurchaseFragment()");
        mCurrentFragment = fragment;
        mFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(mContainer.getId(), mCurrentFragment, "purchaseFragment").addToBackStack("purchaseFragment").commitAllowingStateLoss();
    }

    // result fragment
    public void startResultFragment(Fragment fragment) {
        L.f(TAG, "startResultFragment()");
        mCurrentFragment = fragment;
        mFragmentManager.beginTransaction().replace(mContainer.getId(), mCurrentFragment).addToBackStack("resultFragment").commitAllowingStateLoss();
    }

    public void startPromotionFragment(Fragment fragment) {
        L.f(TAG, "startPromotionFragment()");
        mCurrentFragment = fragment;
        mFragmentManager.beginTransaction().replace(mContainer.getId(), mCurrentFragment).addToBackStack("promotionFragment").commitAllowingStateLoss();
    }

    /**
     * Pops the top back-stack entry, normally the one pushed by startPromotionFragment, before
     * pushing the result, so back navigation does not return to the promotion form; both
     * operations are queued and run in this order.
     */
    public void startPromotionResultFragment(Fragment fragment) {
        L.f(TAG, "startPromotionResultFragment()");
        mCurrentFragment = fragment;
        mFragmentManager.popBackStack();
        mFragmentManager.beginTransaction().replace(mContainer.getId(), mCurrentFragment).addToBackStack("promotionResultFragment").commitAllowingStateLoss();
    }

    /**
     * Removes the current fragment without popping the back stack, then hides the container and
     * the keyboard. The host is finished only when all three hold: mode is neither 4 nor 1, the
     * user has no subscription time left, and the context is NewspaperActivityOnline or
     * ArticleViewerActivity. For example, mode 2 in ArticleViewerActivity with no time left closes
     * the article.
     */
    public void removeFragment(int mode) {
        L.f(TAG, "removing fragment");
        mFragmentManager.beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();
        mContainer.setVisibility(View.GONE);

        DeviceUtil.hideKeyboard((Activity) mContext);
        if(mode != MODE_NEWSPAPER_ACTIVITY_NON_BLOCKER && mode != MODE_NAVIGATION_DRAWER)
            if (! UserAccountHelper.isUserHasTimeLeftForSubscription(mContext))
                if(mContext instanceof NewspaperActivityOnline || mContext instanceof ArticleViewerActivity)
                    ((BaseActivity)mContext).finish();
    }

    @Override
    public void onRequestResult(Bundle bundle) {
        L.f(TAG, "inside on request result");
        if(bundle == null) {
            L.f(TAG, "Bundle received is null");
            return;
        }
        Fragment fragment = new ResultFragment();
        extractDataFromBundle(bundle);
        SharedPrefsUtil.getInstance().saveIsUserDataUpdated(mContext, true);
        fragment.setArguments(bundle);
        hideLoadingLayout();
        startResultFragment(fragment);
    }

    // get caller
    private String getActivityCallerName(Context context) {
        Activity act = (Activity) context;
        L.w(TAG, "the caller is " + act.getClass().getSimpleName());
        return  act.getClass().getSimpleName();
    }

    // extract bundle data
    private void extractDataFromBundle(Bundle bundle) {
        int callBackId = bundle.getInt("ERROR_TYPE", -150); // -150 means ERROR_TYPE is not found in the bundle
        int screenType = bundle.getInt("SCREEN_TYPE", -151); // -151 means SCREEN_TYPE is not found in the bundle
        L.d(TAG, "interface call back is " + callBackId + " screenType is " + screenType);

        switch (callBackId) {
            case 0:
                // SCREEN_TYPE 103 reports "/Login/Completed-Print"; any other value, including the
                // missing-key default -151, reports "-Digital".
                sendScreenAnalytics("/Login/Completed" + (screenType != 103 ? "-Digital" : "-Print"));
                L.v(TAG, "inside extractDataFromBundle with response OK");
                sendSuccessfulResultCallback();
                break;

            case 1:
                sendScreenAnalytics("/Login/InternalError/");
                break;

            case 2:
                sendScreenAnalytics("/Login/InvalidDevice/");
                break;

            case 3:
                sendScreenAnalytics("/Login/maxDeviceCount/");
                break;

            case 5:
                sendScreenAnalytics("/Login/PhoneNotFound/");
                break;

            case 6:
                sendScreenAnalytics("/Login/DuplicatePhone/");
                break;

            case 4:
                sendScreenAnalytics("/Login/invalidPhone/");
                break;

            case 9:
                sendScreenAnalytics("/Login/expiredSubscription/");
                break;

            case 15:
                L.e(TAG, "purchase failed");
                sendRecurringEventAnalytics("Failed");
                break;

            case 10:
                L.e(TAG, "purchase succeeded");
                sendSuccessfulResultCallback();
                sendRecurringEventAnalytics("Succeed");
                break;

            case 105:
                // no analytics are sent for this result
                break;

            default:
                sendScreenAnalytics("/Login/error/" + callBackId);
                break;
        }
    }

    // log tracker data
    private void sendScreenAnalytics(String screen) {
        TrackerUtil.getInstance().sendScreen(mContext, screen);
    }

    // subscription events track
    private void sendRecurringEventAnalytics(String event) {
        TrackerUtil.getInstance().send(mContext, event, "Restore Subscription", getActivityCallerName(mContext));
        AppFlyerUtils.sendEvent("user_purchase_recurring " +  event, null);
    }

    private void sendSuccessfulResultCallback(){
        L.i(TAG, "calling sendSuccessfulResultCallback");
        // Only these two hosts are notified; when the context is one of them, the callback has to
        // be set through setResultCallback beforehand.
        if(mContext instanceof NewspaperActivityOnline || mContext instanceof FreeArticlesActivity)
            mResultCallback.onSuccessfulPurchase();
    }

    /**
     * Does nothing unless both loading views were supplied in the constructor's array, because
     * SparseArray.get yields null for an absent key.
     */
    public void showLoadingLayout() {
        if(mLoadingLayout != null)
            if(mLoadingDots != null) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadingDots.startAnimation();
            }
    }

    private void hideLoadingLayout() {
        if(mLoadingLayout != null)
            if(mLoadingDots != null) {
                mLoadingDots.stopAnimation();
                mLoadingLayout.setVisibility(View.GONE);
            }
    }

    public boolean isPromotionSuccessShowing() {
        if (mCurrentFragment == null)
            return false;

        return mCurrentFragment instanceof PromotionCodeSuccessFragment && mCurrentFragment.isVisible();
    }

    /**
     * True for any visible ResultFragment, whichever success flow is set; the plain and composite
     * checks below add their flag.
     */
    public boolean isResultShowing() {
        if (mCurrentFragment == null)
            return false;

        return mCurrentFragment instanceof ResultFragment && mCurrentFragment.isVisible();
    }

    public boolean isActivationShowing() {
        if (mCurrentFragment == null)
            return false;

        return mCurrentFragment instanceof ActivationFragment && mCurrentFragment.isVisible();
    }

    public boolean isPromotionShowing() {
        if (mCurrentFragment == null)
            return false;

        return mCurrentFragment instanceof PromotionCodeFragment && mCurrentFragment.isVisible();
    }

    /**
     * Like removeFragment, but never hides the keyboard or finishes the activity.
     */
    public void removePromotion() {
        mFragmentManager.beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();
        mContainer.setVisibility(View.GONE);
    }

    public boolean isPlainSuccessFragmentShowing(){
        if (mCurrentFragment == null)
            return false;
        return mCurrentFragment instanceof ResultFragment && mCurrentFragment.isVisible() && mIsPlainSuccessFlow;
    }

    public boolean isCompositeSuccessFragmentShowing(){
        if (mCurrentFragment == null)
            return false;
        return mCurrentFragment instanceof ResultFragment && mCurrentFragment.isVisible() && mIsCompositeSuccessFlow;
    }

    public boolean isPlainSuccessFlow() {
        return mIsPlainSuccessFlow;
    }

    public boolean isCompositeSuccessFlow() {
        return mIsCompositeSuccessFlow;
    }

    public void setIsPlainSuccessFlow(boolean plainSuccessFlow) {
        mIsPlainSuccessFlow = plainSuccessFlow;
    }

    public void setIsCompositeSuccessFlow(boolean compositeSuccessFlow) {
        mIsCompositeSuccessFlow = compositeSuccessFlow;
    }

    /**
     * Acts only in the plain flow and with a ResultFragment current: it removes the fragment,
     * hides the container and clears the flag, so a second call does nothing.
     */
    public void removeResultFragmentAfterSuccess() {
        if(mIsPlainSuccessFlow){
            if(mCurrentFragment != null && mCurrentFragment instanceof ResultFragment) {
                L.f(TAG, "removing result fragment");
                mFragmentManager.beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();
                mContainer.setVisibility(View.GONE);
                mIsPlainSuccessFlow = false;
            }
        }
    }

    /**
     * In the composite flow, closing is handed to the ResultFragment's own close-button handling
     * instead of being removed here, and then the flag is cleared.
     */
    public void activateCompositeSuccessClosingLogic(){
        if(mIsCompositeSuccessFlow && mCurrentFragment != null)
            if(mCurrentFragment instanceof ResultFragment) {
                ((ResultFragment) mCurrentFragment).closeButtonPressed();
                mIsCompositeSuccessFlow = false;
            }
    }

}
