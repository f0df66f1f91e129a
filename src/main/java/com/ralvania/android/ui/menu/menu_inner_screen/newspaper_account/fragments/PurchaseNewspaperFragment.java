/*
 * Builds the purchase screen shown when the newspaper is blocked. It offers monthly and yearly
 * purchases, a restore, a switch to the activation fragment and a promotion entry. onCreateView
 * reads the fragment mode from the arguments, binds the views, sets one click handler and reports
 * the first block to AppsFlyer. onResume puts the base class's price texts on the buttons. Closing
 * notifies the host through IActivityAndPurchaseFragmentBridge and, when a stored flag is set,
 * returns the user to the free articles screen. The base class passes saving data to
 * updateSavingPrecents, which draws a colored round badge.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.PurchaseWarningTextView;
import com.ralvania.android.ui.free_section.article_viewer_screens.IActivityAndPurchaseFragmentBridge;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.ConditionsActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.PrivacyActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models.Saving;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.AppFlyerUtils;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;

public class PurchaseNewspaperFragment extends PurchaseBaseFragment implements View.OnClickListener, PurchaseWarningTextView.PurchaseListener {

    public static final String TAG = "PurchaseNewspaperFragment";

    private Button mPurchaseMonthButton;
    private LinearLayout mRestoreContainer;
    private Button mPurchaseYearButton;
    /**
     * Made visible only by updateSavingPrecents, when the saving data is active.
     */
    private TextView savingTextView;
    private ImageView mCloseButton;
    private PurchaseWarningTextView purchaseWarningTextView;

    private Button mActivationButton;
    private Button mBtnPromotion;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_purchase_newspaper_new, container, false);

        // Read first, because removeFragment later uses mFragmentMode to decide how this screen is
        // closed.
        retrieveFragmentMode();
        findViews(view);
        setupListeners();

        reportToAppsFlyer();

        return view;
    }

    /**
     * Sends the block-screen event only the first time. The preference flag is saved before the
     * event is sent, so later creations of this fragment skip the event.
     */
    private void reportToAppsFlyer() {
        SharedPrefsUtil setupManager = SharedPrefsUtil.getInstance();
        if (!setupManager.isNewsPaperBlocked(getActivity())) {
            setupManager.saveNewsPaperBlock(getActivity());
            AppFlyerUtils.sendEvent("block screen", null);
        }
    }

    private void retrieveFragmentMode() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives mode 0. With no arguments at all, mFragmentMode keeps the value
            // the base class holds.
            mFragmentMode = bundle.getInt("fragmentMode", 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        assignSkuPricesToWidgets();
    }

    private void findViews(View view) {
        mPurchaseMonthButton = (Button) view.findViewById(R.id.purchase_newspaper_fragment_purchase_month_button);
        mPurchaseYearButton = (Button) view.findViewById(R.id.purchase_newspaper_fragment_purchase_year_button);
        mActivationButton = (Button) view.findViewById(R.id.purchase_newspaper_fragment_activation_button);
        mRestoreContainer = (LinearLayout) view.findViewById(R.id.purchase_newspaper_fragment_restore_container);
        mCloseButton = (ImageView) view.findViewById(R.id.fragment_purchase_close_button);
        mBtnPromotion = (Button) view.findViewById(R.id.btn_promotion_activation);
        savingTextView = (TextView) view.findViewById(R.id.saving_textview);
        purchaseWarningTextView = (PurchaseWarningTextView) view.findViewById(R.id.purchase_newspaper_fragment_subscription_explanation_text);
    }

    private void setupListeners() {
        mPurchaseMonthButton.setOnClickListener(this);
        mPurchaseYearButton.setOnClickListener(this);
        mActivationButton.setOnClickListener(this);
        mRestoreContainer.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mBtnPromotion.setOnClickListener(this);
        purchaseWarningTextView.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_newspaper_fragment_purchase_month_button:
                DeviceUtil.hideKeyboard(getActivity());
                mGooglePurchaseActivation.purchaseConsumableItem("yed_month201802_renewal_subscription");
                break;
            case R.id.purchase_newspaper_fragment_purchase_year_button:
                DeviceUtil.hideKeyboard(getActivity());
                mGooglePurchaseActivation.purchaseConsumableItem("yed_yearly201802_renewal_subscription");
                break;
            case R.id.purchase_newspaper_fragment_activation_button:
                // Activation opens as its own result fragment through the blocker manager; this
                // screen has no inline activation form.
                mArticleBlockerFragmentManager.startResultFragment(new ActivationFragment());
                break;
            case R.id.fragment_purchase_close_button:
                FragmentActivity encapsulatingActivity = getActivity();
                // The host is notified only when it implements the bridge. Otherwise the failure
                // is only logged and the close goes on.
                if (encapsulatingActivity instanceof IActivityAndPurchaseFragmentBridge) {
                    IActivityAndPurchaseFragmentBridge activityAndFragmentBridge =
                            (IActivityAndPurchaseFragmentBridge) encapsulatingActivity;
                    activityAndFragmentBridge.notifyFromPurchaseFragment();
                } else {
                    L.e(TAG, "Failed to notify encapsulating activity to perform action");
                }

                // The "deep nosub" flag is used up once. It is cleared before FreeArticlesActivity
                // starts with a cleared back stack, so a later close does not repeat the redirect.
                if (SharedPreferenceWrapper.getBoolean("deep nosub")) {
                    SharedPreferenceWrapper.save("deep nosub", false);
                    IntentUtil.getInstance().startActivityAndClearStack(getActivity(), FreeArticlesActivity.class);
                }
                // Runs on every close, after any redirect.
                removeFragment(mFragmentMode);
                break;

            case R.id.purchase_newspaper_fragment_restore_container:
                restoreAccount();
                break;
            case R.id.btn_promotion_activation:
                // The promotion entry depends on the host being NewspaperActivityOnline, which
                // owns startPromotionFragment.
                NewspaperActivityOnline activity = (NewspaperActivityOnline) getActivity();
                activity.startPromotionFragment();
                break;
        }
    }

    @Override
    protected void updateSavingPrecents(Saving saving) {
        try {
            // The badge is drawn only when the fragment is attached, the view is bound and the
            // saving is active. The background string is parsed as a color, so "#FF0000" gives a
            // red badge. The text is the percent, a newline and the localized saving label, for
            // example "20%\n" followed by that label. Any exception, such as an unparsable color,
            // is caught and leaves the badge as it was.
            if (isAdded() && savingTextView != null && saving != null && saving.isActive()) {
                savingTextView.setVisibility(View.VISIBLE);

                int mDotColor = Color.parseColor(saving.getBackground());

                ShapeDrawable shape = getCircleView(mDotColor);

                savingTextView.setBackground(shape);
                savingTextView.setText(saving.getPercents() + "%\n" + getString(R.string.saving));

                savingTextView.setAlpha((float) saving.getAlpha());
            }

        } catch (Exception e) {

        }

    }

    /**
     * Returns an oval whose paint the SRC color filter replaces entirely with the given color,
     * giving a solid shape that fills the view's bounds.
     */
    public ShapeDrawable getCircleView(int mDotColor) {
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.setColorFilter(mDotColor, PorterDuff.Mode.SRC);
        return shape;
    }

    @Override
    void assignSkuPricesToWidgets() {
        if (mPurchaseYearButton == null || mPurchaseMonthButton == null) {
            L.e(TAG, "Buttons are null : " + "mPurchaseYearButton: " + mPurchaseYearButton + ", " + "mPurchaseMonthButton: " + mPurchaseMonthButton);
        } else {
            mPurchaseMonthButton.setText(mMonthDescription + "\n" + getMonthPrice());
            mPurchaseYearButton.setText(mYearDescription + "\n" + getYearPrice());
        }
    }

    @Override
    public void privacyLinkDidClick() {
        TrackerUtil.getInstance().sendScreen(getContext(), "/Privacy/");
        IntentUtil.getInstance().startIntent(getContext(), PrivacyActivity.class);
    }

    @Override
    public void termsLinkDidClick() {
        TrackerUtil.getInstance().sendScreen(getContext(), "/Terms/");
        IntentUtil.getInstance().startIntent(getContext(), ConditionsActivity.class);
    }
}
