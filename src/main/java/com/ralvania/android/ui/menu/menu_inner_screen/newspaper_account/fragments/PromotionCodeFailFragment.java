/*
 * Shows the screen for a rejected promotion code and lets the user retry, contact support or close
 * it. onCreateView reads the error argument to pick the title, then wires the four clickable views
 * to onClick. A retry hands the text field to PromotionCallManager.checkCode with this fragment as
 * the IPromotionResult listener. The answer comes back through promotionSuccessful,
 * promotionFailed or promotionDouble, each of which hides the keyboard and asks the inherited
 * mArticleBlockerFragmentManager to show a new success or fail fragment. The phone support path
 * ends in onRequestPermissionsResult, which dials once the phone-state permission is granted.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.IPromotionResult;
import com.ralvania.android.data_layer.PromotionCallManager;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models.Saving;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.TrackerUtil;

public class PromotionCodeFailFragment extends PurchaseBaseFragment
        implements  View.OnClickListener ,IPromotionResult {

    /**
     * ButterKnife.bind in onCreateView fills these fields, so they are null before it runs; the
     * binder's unbind sets them back to null.
     */
    @BindView(R.id.iv_promotion_close_btn) View mCloseBtn;
    @BindView(R.id.tv_promotion_error_title) TextView mTvErrorTitle;
    @BindView(R.id.layout_contact_us_support_mail) TextView mTvContactMail;
    @BindView(R.id.layout_contact_us_support_phone) TextView mTvContactPhone;
    @BindView(R.id.et_try_again_promotion) EditText mEtTryAgain;
    @BindView(R.id.tv_try_again_promotion) TextView mTvSendBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotion_fail, container, false);
        // Must run before the listener calls below, because it assigns the @BindView fields they
        // dereference.
        ButterKnife.bind(this, rootView);

        mCloseBtn.setOnClickListener(this);
        mTvSendBtn.setOnClickListener(this);
        mTvContactMail.setOnClickListener(this);
        mTvContactPhone.setOnClickListener(this);

        // Arguments are expected here: sendFailedFragment always sets them, with error set to
        // either deviceParticipated or invalidCampaign. Only deviceParticipated changes the
        // layout; any other value, or a missing key, keeps the layout's own title.
        String typeOfError = getArguments().getString("error");

        if(typeOfError != null) {
            if (typeOfError.equals("deviceParticipated")) {
                mTvErrorTitle.setText(getString(R.string.promotion_double_error));

                float density = ScreenSizeUtil.getScreenDensity(getActivity());
                View mainMessageContainer = rootView.findViewById(R.id.message_container);
                if (mainMessageContainer != null) {
                    // The float density is cast to int before the multiply, so a density of 2.75
                    // gives 2 * 5 = 10 pixels of top and bottom padding.
                    mainMessageContainer.setPadding(0, (int) density * 5, 0, (int) density * 5);
                }
            }
        }
        setHeader(rootView);

        TrackerUtil.sendPromotionFailureScreen(getActivity());

        return rootView;
    }

    /**
     * Styles the header with a red bold title and a transparent color filter on the close icon. If
     * a view is missing or has another type, the exception is caught and only logged, and the
     * header keeps its layout styling.
     */
    private void setHeader(View view){
        try {
            TextView textView = (TextView)view.findViewById(R.id.tv_promotion_header);
            textView.setTextColor(ContextCompat.getColor(getActivity(), android
                    .R.color.holo_red_dark));
            textView.setTypeface(null, Typeface.BOLD);
            ImageView closeBtn = (ImageView)view.findViewById(R.id.iv_promotion_close_btn);
            closeBtn.setColorFilter(ContextCompat.getColor(getActivity(), android
                    .R.color.transparent));
        }catch (Exception e){
            L.e(TAG, "check id's haven't changed for the header layout");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_contact_us_support_mail:
                SupportContactManager.contactSupportByMail(getActivity());
                break;
            case R.id.layout_contact_us_support_phone:
                SupportContactManager.askPermissionIfNeededThenCall(getActivity());
                break;
            case R.id.iv_promotion_close_btn:
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, though the change can then be lost on restore.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                DeviceUtil.hideKeyboard(getActivity());

                // Only these two hosts are finished here, and only when UserAccountHelper reports
                // no subscription time left; any other host only loses this fragment.
                if(getActivity() instanceof NewspaperActivityOnline
                        || getActivity() instanceof ArticleViewerActivity) {
                    //if user doesn't have days left finish the activity
                    if (!UserAccountHelper.isUserHasTimeLeftForSubscription(getActivity())) {
                        getActivity().finish();
                    }
                }

                break;
            case R.id.tv_try_again_promotion:
                // Results arrive through the IPromotionResult callbacks below, and a second
                // failure shows a new PromotionCodeFailFragment instead of updating this one.
                PromotionCallManager.checkCode(mEtTryAgain, this, getActivity());
        }
    }

    @Override
    void assignSkuPricesToWidgets() {}

    @Override
    protected void updateSavingPrecents(Saving savingModel) {
    }

    @Override
    public void promotionSuccessful(int days) {
        DeviceUtil.hideKeyboard(getActivity());

        Fragment successFragment = new PromotionCodeSuccessFragment();
        Bundle args = new Bundle();
        args.putInt("days",days);
        successFragment.setArguments(args);

        mArticleBlockerFragmentManager.startPromotionResultFragment(successFragment);
    }

    @Override
    public void promotionFailed() {
        sendFailedFragment(false);
    }

    @Override
    public void promotionDouble() {
        sendFailedFragment(true);
    }

    /**
     * The flag sets the error argument that onCreateView reads: true gives deviceParticipated,
     * false gives invalidCampaign.
     */
    private void sendFailedFragment(boolean isDoubleParticipation){
        DeviceUtil.hideKeyboard(getActivity());

        Fragment failFragment = new PromotionCodeFailFragment();
        Bundle args = new Bundle();
        if(isDoubleParticipation)
            args.putString("error","deviceParticipated");
        else
            args.putString("error","invalidCampaign");
        failFragment.setArguments(args);

        mArticleBlockerFragmentManager.startPromotionResultFragment(failFragment);
    }

    // ----------Handle Permision for Marshmallow devices ---------//
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 200 is handled. The dial happens on API 23 and above, when
        // READ_PHONE_STATE is granted and DeviceUtil.canMakeCalls returns 0; otherwise nothing
        // happens.
        if(requestCode == 200) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                if (DeviceUtil.canMakeCalls(getActivity()) == 0)
                    IntentUtil.getInstance().dialToSupport(getActivity());
            }
        }
    }
}
