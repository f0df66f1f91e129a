/*
 * Lets a user activate a subscription by email or by number, through either the phone or the ynet
 * PhoneView, and offers restore and close actions. onCreateView finds the views, fills in email
 * and phone from SharedPrefsUtil, then sends every click to onClick. Valid input goes to
 * PurchaseCallsManager together with the fragment manager and mode held by PurchaseBaseFragment.
 * The two price hooks overridden from the base class do nothing here.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.PurchaseCallsManager;
import com.ralvania.android.ui.free_section.article_viewer_screens.IActivityAndPurchaseFragmentBridge;
import com.ralvania.android.ui.general.PhoneView;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models.Saving;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TextFormatUtil;

public class ActivationFragment extends PurchaseBaseFragment implements View.OnClickListener {


    // Layout widgets
    private TextView mEmailActivationSubmitTv;
    private TextView mPhoneActivationSubmitTv;
    private TextView mYnetActivationSubmitTv;
    private ImageView mActivateAccountTitleCloseIcon;
    private PhoneView mPhoneActivationEditText;
    private PhoneView mYnetActivationEditText;
    private LinearLayout mRestoreContainer;
    private EditText mEmailActivationEditText;
    private ProgressBar progressBar;
    private ScrollView scrollView;

    // Members
    private String mMail = null;
    /**
     * Holds the number filled in from preferences or taken from a validated PhoneView; mMail above
     * likewise holds the filled-in or submitted address and is reset to null on invalid input.
     */
    private String mPhone = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_purchase_activation, container, false);
        // findViews must run first, because both setup steps and setupListeners write to the
        // fields it fills.
        findViews(rootView);
        setupEmailAndPhoneActivation();
        setupListeners();
        return rootView;
    }

    @Override
    void assignSkuPricesToWidgets() {
    }

    @Override
    protected void updateSavingPrecents(Saving saving) {
    }

    private void findViews(View rootView) {
        mActivateAccountTitleCloseIcon = (ImageView) rootView.findViewById(R.id.fragment_purchase_activation_activate_close_button);
        mEmailActivationEditText = (EditText) rootView.findViewById(R.id.fragment_purchase_activation_email_edit_text);
        mEmailActivationSubmitTv = (TextView) rootView.findViewById(R.id.fragment_purchase_activation_email_submit_tv);
        mPhoneActivationEditText = (PhoneView) rootView.findViewById(R.id.fragment_purchase_activation_phone_edit_text);
        mYnetActivationEditText = (PhoneView) rootView.findViewById(R.id.fragment_purchase_activation_ynet_edit_text);
        mPhoneActivationSubmitTv = (TextView) rootView.findViewById(R.id.fragment_purchase_activation_phone_submit_tv);
        mYnetActivationSubmitTv = (TextView) rootView.findViewById(R.id.fragment_purchase_activation_ynet_submit_tv);
        mRestoreContainer = (LinearLayout) rootView.findViewById(R.id.fragment_purchase_activation_restore_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
    }

    private void setupEmailAndPhoneActivation() {
        setupEmailActivation();
        setupPhoneActivation();
    }

    private void setupEmailActivation() {
        // The current sync mail wins, and the rumble-keyed mail is used only when the first is
        // empty; it is then copied into mMail like a current one. If neither exists the field
        // stays blank and only a warning is logged.
        mMail = SharedPrefsUtil.getInstance().getSyncMail(getActivity());
        String rumbleSyncMail = SharedPrefsUtil.getInstance().getRumbleSyncMail(getActivity());
        if (!TextUtils.isEmpty(mMail)) {
            L.i("found an existing sync mail");
            mEmailActivationEditText.setText(mMail);
        } else if (!TextUtils.isEmpty(rumbleSyncMail)) {
            L.i("didn't find sync mail, but did find an older version(rumble) saved email");
            mMail = rumbleSyncMail;
            mEmailActivationEditText.setText(mMail);
        } else
            L.w("didn't find sync mail, even not from rumble.");
    }

    private void setupPhoneActivation() {
        // Only the phone field is filled in; the ynet field always starts empty.
        mPhone = SharedPrefsUtil.getInstance().getSubscribedPhone(getActivity());
        if (!TextUtils.isEmpty(mPhone))
            mPhoneActivationEditText.setText(mPhone);
    }

    private void setupListeners() {
        mRestoreContainer.setOnClickListener(this);
        mEmailActivationSubmitTv.setOnClickListener(this);
        mPhoneActivationSubmitTv.setOnClickListener(this);
        mYnetActivationSubmitTv.setOnClickListener(this);
        mActivateAccountTitleCloseIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_purchase_activation_email_submit_tv:
                mMail = mEmailActivationEditText.getText().toString();

                // Only an address that passes isTextMail reaches the server; unlike the phone
                // path, this path shows no progress bar and disables no view.
                if (TextFormatUtil.getInstance().isTextMail(mMail)) {
                    DeviceUtil.hideKeyboard(getActivity());
                    // send the entered mail to the server
                    PurchaseCallsManager.mailActivationServerCall(getActivity(), mMail, mArticleBlockerFragmentManager, mFragmentMode);

                } else {
                    mEmailActivationEditText.setError(getString(R.string.invalid_mail));
                    mMail = null;
                }
                break;

            case R.id.fragment_purchase_activation_ynet_submit_tv:
            case R.id.fragment_purchase_activation_phone_submit_tv:
                // Both phone buttons share this case. The flag is true only for the phone button,
                // decides which PhoneView is read, and is passed on to phoneActivationServerCall.
                boolean isFromPhoneView = v.getId() == R.id.fragment_purchase_activation_phone_submit_tv;
                PhoneView mPhoneView = v.getId() == R.id.fragment_purchase_activation_phone_submit_tv ? mPhoneActivationEditText : mYnetActivationEditText;
                // When validation fails nothing more happens here and the form stays enabled.
                if (TextFormatUtil.setPhoneViewValidation(mPhoneView)) {
                    DeviceUtil.hideKeyboard(getActivity());
                    // Dims the whole scroll view to 0.3 alpha and disables it before the request
                    // is sent.
                    enableButton(scrollView, false);
                    progressBar.setVisibility(View.VISIBLE);
                    // send the entered phone number to the server
                    mPhone = mPhoneView.getFullNumber();
                    PurchaseCallsManager.phoneActivationServerCall(getActivity(), mPhone, mArticleBlockerFragmentManager, mFragmentMode, isFromPhoneView);
                }

                break;

            case R.id.fragment_purchase_activation_restore_container:
                restoreAccount();
                break;

            case R.id.fragment_purchase_activation_activate_close_button:
                FragmentActivity activity = getActivity();
                // The host activity is notified only when it implements
                // IActivityAndPurchaseFragmentBridge; otherwise an error is logged. In both cases
                // the fragment is removed.
                if (activity instanceof IActivityAndPurchaseFragmentBridge)
                    ((IActivityAndPurchaseFragmentBridge) activity).notifyFromPurchaseFragment();
                else
                    L.e(TAG, "Failed to notify encapsulating activity to perform action");

                removeFragment(mFragmentMode);
                break;
            default:
                break;
        }

    }

    /**
     * Applies one on/off state: alpha is 1.0 when enabled and 0.3 when not, and enabled, clickable
     * and focusable-in-touch-mode are all set to the same flag.
     */
    private void enableButton(View view, boolean enable) {
        float alpha = enable ? 1.0f : 0.3f;
        view.setAlpha(alpha);
        view.setEnabled(enable);
        view.setClickable(enable);
        view.setFocusableInTouchMode(enable);
    }

}
