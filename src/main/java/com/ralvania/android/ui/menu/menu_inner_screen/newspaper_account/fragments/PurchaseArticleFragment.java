/*
 * Shows the subscription offer screen over an article and turns its taps into billing, restore,
 * activation, promotion and close actions. Billing state, price strings and the blocker manager
 * come from PurchaseBaseFragment; this class inflates the layout, wires every button to onClick
 * and fills the widgets. Prices reach the buttons through assignSkuPricesToWidgets, which runs
 * both in onResume and when the store price callback arrives, so whichever happens last sets the
 * text. The discount badge is filled by updateSavingPrecents when the base class's discount
 * request answers, and the warning text's privacy and terms links open their own activities.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.PurchaseWarningTextView;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.article_viewer_screens.IActivityAndPurchaseFragmentBridge;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.ConditionsActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.PrivacyActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models.Saving;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.TrackerUtil;

public class PurchaseArticleFragment extends PurchaseBaseFragment implements View.OnClickListener,
        PurchaseWarningTextView.PurchaseListener {

    /**
     * A TextView despite its name; it shows the discount percentage on a colored circle and is
     * only made visible when an active Saving arrives.
     */
    private TextView savingImageView;

    private Button mPurchaseMonthButton;
    private Button mPurchaseYearButton;
    private Button mActivationButton;
    private Button  mBtnPromotion ;
    private LinearLayout mRestoreContainer;
    private ImageView mCloseButton;
    /**
     * Declared as a TextView; it receives this fragment as link listener only when the layout
     * inflates a PurchaseWarningTextView.
     */
    private TextView purchaseWarning;

    public PurchaseArticleFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_purchase_article, container, false);

        // setupListeners dereferences every field set here, so each id looked up must exist in
        // fragment_purchase_article.
        findViews(view);
        setupListeners();
        reportToAnalytics();

        return view;
    }

    private void reportToAnalytics() {
        TrackerUtil.getInstance().sendScreen(getContext(),"/Login/");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies prices whenever the screen returns, which covers a store price callback that
        // arrived before the views existed and was only logged.
        assignSkuPricesToWidgets();
    }

    private void findViews(View view) {

        savingImageView = (TextView)          view.findViewById(R.id.saving_imageview);
        mPurchaseMonthButton = (Button) view.findViewById(R.id.fragment_purchase_article_month_purchase_button);
        purchaseWarning = (TextView) view.findViewById(R.id.purchase_article_fragment_subscription_explanation_text);
        mPurchaseYearButton = (Button) view.findViewById(R.id.fragment_purchase_article_year_purchase_button);
        mActivationButton = (Button) view.findViewById(R.id.fragment_purchase_article_activation_button);
        mBtnPromotion = (Button)view.findViewById(R.id.btn_promotion_activation);
        mRestoreContainer = (LinearLayout) view.findViewById(R.id.fragment_purchase_article_restore_container);
        mCloseButton = (ImageView) view.findViewById(R.id.fragment_purchase_close_button);
    }

    private void setupListeners() {
        mPurchaseMonthButton.setOnClickListener(this);
        mPurchaseYearButton.setOnClickListener(this);
        mActivationButton.setOnClickListener(this);
        mRestoreContainer.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mBtnPromotion.setOnClickListener(this);
        // The listener is set only for the custom view type, so with a plain TextView in the
        // layout the privacy and terms callbacks are never reached.
        if(purchaseWarning instanceof PurchaseWarningTextView) {
            ((PurchaseWarningTextView)purchaseWarning).setListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_purchase_close_button:
                // The host is told first and the fragment is removed afterwards; a host that does
                // not implement the bridge only gets an error log, but removal still happens.
                if (getActivity() instanceof IActivityAndPurchaseFragmentBridge) {
                    IActivityAndPurchaseFragmentBridge caller = (IActivityAndPurchaseFragmentBridge) getActivity();
                    caller.notifyFromPurchaseFragment();
                } else {
                    L.e(TAG, "Failed to notify encapsulating activity to perform action");
                }
                removeFragment(mFragmentMode);
                break;

            case R.id.fragment_purchase_article_month_purchase_button:
                // Both plan buttons hide the keyboard and start the store flow for their
                // subscription SKU; the outcome returns through
                // PurchaseBaseFragment.onActivityResult.
                DeviceUtil.hideKeyboard(getActivity());
                mGooglePurchaseActivation.purchaseConsumableItem("yed_month201802_renewal_subscription");
                break;

            case R.id.fragment_purchase_article_year_purchase_button:
                DeviceUtil.hideKeyboard(getActivity());
                mGooglePurchaseActivation.purchaseConsumableItem("yed_yearly201802_renewal_subscription");
                break;

            case R.id.fragment_purchase_article_restore_container:
                restoreAccount();
                break;

            // This branch casts the host without a check, so it requires the host to be an
            // ArticleViewerActivity.
            case R.id.btn_promotion_activation:

                   ((ArticleViewerActivity)getActivity()).startPromotionFragment();

                break;

            case R.id.fragment_purchase_article_activation_button:
                // Uses the blocker manager the base class resolved from the host in onCreate.
                mArticleBlockerFragmentManager.startResultFragment(new ActivationFragment());
                break;
        }
    }

    @Override
    protected void updateSavingPrecents(Saving saving) {
        // saving is null when the discount response was missing or could not be parsed, and the
        // view is null if the answer came before onCreateView; in both cases the badge keeps its
        // layout state.
        if(savingImageView!=null && saving!=null && saving.isActive()){
            savingImageView.setVisibility(View.VISIBLE);
            // background must be a string Color.parseColor accepts, such as #FF0000 or #80FF0000.
            int intColor = Color.parseColor(saving.getBackground());
            savingImageView.setBackground(getCircleView(intColor));
            savingImageView.setAlpha((float)saving.getAlpha());
            // For percents 20 the badge reads 20% on the first line and the saving string on the
            // second.
            savingImageView.setText(saving.getPercents() + "%\n" +getString(R.string.saving));


        }
    }

    /**
     * SRC mode replaces the oval's paint color with intColor, so the circle takes exactly that
     * color, alpha included.
     */
    public ShapeDrawable getCircleView(int intColor){
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setColorFilter(intColor, PorterDuff.Mode.SRC);
        return circle;
    }

    @Override
    void assignSkuPricesToWidgets() {
        // All three views are required even though only the two buttons are written, so nothing is
        // set until every one exists.
        if (mPurchaseMonthButton == null || mPurchaseYearButton == null || savingImageView == null) {
            L.e(TAG, "Buttons are null : mPurchaseMonthButton: " + mPurchaseMonthButton + ", mPurchaseYearButton: " + mPurchaseYearButton );
        } else {
            // Each button shows its plan description above the price, e.g. the description line
            // then 4.99 $ once addSpaceBeforeNIS has moved the leading symbol.
            mPurchaseMonthButton.setText(mMonthDescription + "\n" + getMonthPrice());
            mPurchaseYearButton.setText(mYearDescription + "\n" + getYearPrice());
        }
    }

    @Override
    public void privacyLinkDidClick() {
        // Both link callbacks report a screen view before opening the matching page activity.
        TrackerUtil.getInstance().sendScreen(getContext(),"/Privacy/");
        IntentUtil.getInstance().startIntent(getContext(), PrivacyActivity.class);
    }

    @Override
    public void termsLinkDidClick() {
        TrackerUtil.getInstance().sendScreen(getContext(),"/Terms/");
        IntentUtil.getInstance().startIntent(getContext(), ConditionsActivity.class);
    }
}
