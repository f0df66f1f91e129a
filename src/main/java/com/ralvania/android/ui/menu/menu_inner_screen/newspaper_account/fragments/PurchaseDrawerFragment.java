/*
 * Builds a subscription drawer that offers monthly and yearly in-app purchases, restoring an
 * earlier purchase, and account activation by email or through either of two phone fields.
 * onCreateView inflates the layout, binds the views, prefills the email and phone from
 * SharedPrefsUtil and routes every click to onClick. onResume puts the base class's price texts on
 * the purchase buttons. Activation submits check their input locally before passing it to
 * PurchaseCallsManager along with the base class's mArticleBlockerFragmentManager and
 * mFragmentMode. mMail and mPhone keep the last value that was loaded or submitted.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.PurchaseCallsManager;
import com.ralvania.android.ui.custom_views.PurchaseWarningTextView;
import com.ralvania.android.ui.general.PhoneView;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.ConditionsActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.PrivacyActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models.Saving;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TextFormatUtil;
import com.ralvania.android.utils.TrackerUtil;

public class PurchaseDrawerFragment extends PurchaseBaseFragment implements View.OnClickListener, PurchaseWarningTextView.PurchaseListener {


    private ImageView mCloseIcon;
    private Button mPurchaseMonthButton;
    private Button mPurchaseYearButton;
    private EditText mEmailActivationEditText;
    private TextView mEmailActivationSubmitButton;
    private TextView mPhoneActivationSubmitButton;
    private TextView mYnetActivationSubmitButton;

    private LinearLayout mRestorePurchaseContainer;
    private PurchaseWarningTextView purchaseWarningTextView;
    private PhoneView mPhoneActivationEditText;
    private PhoneView mYnetActivationEditText;
    /**
     * Email loaded from preferences or typed before a submit; set back to null when the typed text
     * fails the mail check.
     */
    private String mMail = null;
    /**
     * Phone loaded from preferences, or the full number from the last phone submit that passed
     * validation.
     */
    private String mPhone = null;
    /**
     * Dimmed and disabled while a phone activation request is sent, at the same moment progressBar
     * is shown.
     */
    private ScrollView scrollView;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to container.
        final View view = inflater.inflate(R.layout.fragment_purchase_drawer, container, false);

        // The order matters: the prefill and listener setup both use fields that findViews
        // assigns.
        findViews(view);
        setupEmailAndPhoneActivation();
        setupListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the buttons always show the base class's current description
        // and price values.
        assignSkuPricesToWidgets();
    }

    private void findViews(View view) {
        mCloseIcon = (ImageView) view.findViewById(R.id.purchase_drawer_fragment_close_icon);
        mPurchaseMonthButton = (Button) view.findViewById(R.id.purchase_drawer_fragment_month_subscription_button);
        mPurchaseYearButton = (Button) view.findViewById(R.id.purchase_drawer_fragment_year_subscription_button);
        mEmailActivationEditText = (EditText) view.findViewById(R.id.purchase_drawer_fragment_email_activation_edit_text);
        mEmailActivationSubmitButton = (TextView) view.findViewById(
                R.id.purchase_drawer_fragment_email_activation_submit_button);

        mPhoneActivationEditText = (PhoneView) view.findViewById(R.id.purchase_drawer_fragment_phone_activation_edit_text);
        mYnetActivationEditText = (PhoneView) view.findViewById(R.id.purchase_drawer_fragment_ynet_activation_edit_text);

        mPhoneActivationSubmitButton = (TextView) view.findViewById(
                R.id.purchase_drawer_fragment_phone_activation_submit_button);
        mYnetActivationSubmitButton = (TextView) view.findViewById(
                R.id.purchase_drawer_fragment_ynet_activation_submit_button);

        mRestorePurchaseContainer = (LinearLayout) view.findViewById(R.id.purchase_drawer_fragment_restore_subscription_container);
        purchaseWarningTextView = (PurchaseWarningTextView) view.findViewById(R.id.purchase_warning_textview);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    private void setupEmailAndPhoneActivation() {
        setupEmailActivation();
        setupPhoneActivation();
    }

    /**
     * Prefers the current sync mail. When that is empty it falls back to the mail from
     * getRumbleSyncMail and adopts it as mMail. If both are empty the field stays blank and mMail
     * keeps whatever getSyncMail returned.
     */
    private void setupEmailActivation() {
        mMail = SharedPrefsUtil.getInstance().getSyncMail(getActivity());
        String rumbleSyncMail = SharedPrefsUtil.getInstance().getRumbleSyncMail(getActivity());
        if (!TextUtils.isEmpty(mMail)) {
            L.i("found an existing sync mail");
            mEmailActivationEditText.setText(mMail);
        } else if (!TextUtils.isEmpty(rumbleSyncMail)) {
            L.i("didn't find sync mail, but did find an older version(rumble) saved email");
            mMail = rumbleSyncMail;
            mEmailActivationEditText.setText(mMail);
        } else {
            L.w("didn't find sync mail, even not from rumble.");
        }
    }

    /**
     * Only the first phone field is prefilled; the second one starts empty.
     */
    private void setupPhoneActivation() {
        mPhone = SharedPrefsUtil.getInstance().getSubscribedPhone(getActivity());
        if (!TextUtils.isEmpty(mPhone)) {
            mPhoneActivationEditText.setText(mPhone);
        }
    }

    /**
     * All clickable views share this fragment as their listener, so onClick picks the action by
     * view id. The warning text reports privacy and terms link taps through the PurchaseListener
     * methods.
     */
    private void setupListeners() {
        mCloseIcon.setOnClickListener(this);
        mPurchaseMonthButton.setOnClickListener(this);
        mPurchaseYearButton.setOnClickListener(this);
        mRestorePurchaseContainer.setOnClickListener(this);
        mEmailActivationSubmitButton.setOnClickListener(this);
        mPhoneActivationSubmitButton.setOnClickListener(this);
        mYnetActivationSubmitButton.setOnClickListener(this);
        purchaseWarningTextView.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_drawer_fragment_close_icon:
                // The keyboard is hidden before the drawer is removed, so it does not stay open
                // over the screen underneath.
                DeviceUtil.hideKeyboard(getActivity());
                removeFragment(mFragmentMode);
                break;
            case R.id.purchase_drawer_fragment_email_activation_submit_button:
                // The typed email must pass isTextMail. On success the server call gets the
                // fragment manager and the mode so it can carry on the flow. On failure the field
                // shows an error and mMail is cleared.
                mMail = mEmailActivationEditText.getText().toString();
                if (TextFormatUtil.getInstance().isTextMail(mMail)) {
                    DeviceUtil.hideKeyboard(getActivity());
                    PurchaseCallsManager.mailActivationServerCall(getActivity(), mMail, mArticleBlockerFragmentManager, mFragmentMode);
                } else {
                    mEmailActivationEditText.setError(getString(R.string.invalid_mail));
                    mMail = null;
                }
                break;
            case R.id.purchase_drawer_fragment_phone_activation_submit_button:
            case R.id.purchase_drawer_fragment_ynet_activation_submit_button:
                // Both phone buttons share one path. The pressed id picks the PhoneView, and
                // isFirstButton tells the server call which field was used. For example, a tap on
                // the second button reads mYnetActivationEditText and passes false.
                boolean isFirstButton =
                        v.getId() == R.id.purchase_drawer_fragment_phone_activation_submit_button;
                PhoneView phoneViewToUse = (v.getId() == R.id.purchase_drawer_fragment_phone_activation_submit_button) ?
                        mPhoneActivationEditText : mYnetActivationEditText;
                boolean isPhoneVerified = TextFormatUtil.setPhoneViewValidation(phoneViewToUse);
                // When validation fails nothing is sent, and the scroll view and progress bar stay
                // as they were.
                if (isPhoneVerified) {
                    // Phone number is verified
                    DeviceUtil.hideKeyboard(getActivity());
                    // disabling the scroll view
                    enableButton(scrollView, false);
                    progressBar.setVisibility(View.VISIBLE);
                    // The number stored and sent comes from getFullNumber, not from the raw field
                    // text.
                    mPhone = phoneViewToUse.getFullNumber();
                    PurchaseCallsManager.phoneActivationServerCall(getActivity(), mPhone, mArticleBlockerFragmentManager, mFragmentMode, isFirstButton);
                }
                break;
            case R.id.purchase_drawer_fragment_month_subscription_button:
                DeviceUtil.hideKeyboard(getActivity());
                // Purchases go through the base class's mGooglePurchaseActivation with a fixed
                // product id; the year button passes its own id.
                mGooglePurchaseActivation.purchaseConsumableItem("yed_month201802_renewal_subscription");
                break;
            case R.id.purchase_drawer_fragment_year_subscription_button:
                mGooglePurchaseActivation.purchaseConsumableItem("yed_yearly201802_renewal_subscription");
                break;
            case R.id.purchase_drawer_fragment_restore_subscription_container:
                // restoreAccount is inherited from the base class and does the restore on the
                // base's side.
                restoreAccount();
                break;
        }
    }

    /**
     * Disabling drops the view to 30% opacity and turns off the enabled, clickable and
     * focusable-in-touch-mode flags together; enabling restores full opacity and all three flags.
     */
    private void enableButton(View viewToEnable, boolean isEnable) {
        if(isEnable) {
            viewToEnable.setAlpha(1.0f);
        } else {
            viewToEnable.setAlpha(0.3f);
        }
        viewToEnable.setEnabled(isEnable);
        viewToEnable.setClickable(isEnable);
        viewToEnable.setFocusableInTouchMode(isEnable);
    }

    @Override
    void assignSkuPricesToWidgets() {
        if (mPurchaseMonthButton == null || mPurchaseYearButton == null) {
            L.e(TAG, "Buttons are null : " + "mPurchaseMonthButton: " + mPurchaseMonthButton + ", " + "mPurchaseYearButton: " + mPurchaseYearButton);
        } else {
            mPurchaseMonthButton.setText(mMonthDescription + "\n" + getMonthPrice());
            mPurchaseYearButton.setText(mYearDescription + "\n" + getYearPrice());
        }
    }

    @Override
    protected void updateSavingPrecents(Saving saving) {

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
