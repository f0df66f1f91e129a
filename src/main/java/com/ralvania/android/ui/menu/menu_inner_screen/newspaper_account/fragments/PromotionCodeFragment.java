/*
 * First screen of the promotion flow, where the user types a code and sends it to be checked.
 * onCreateView binds the views, sets the inherited mFragmentMode to 101 and reports the screen to
 * TrackerUtil. The send button passes the text field to PromotionCallManager.checkCode with this
 * fragment as the listener. The IPromotionResult callbacks then show a
 * PromotionCodeSuccessFragment carrying the day count, or a PromotionCodeFailFragment carrying the
 * error kind, through the inherited mArticleBlockerFragmentManager.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.IPromotionResult;
import com.ralvania.android.data_layer.PromotionCallManager;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models.Saving;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.TrackerUtil;

public class PromotionCodeFragment extends PurchaseBaseFragment
        implements View.OnClickListener, IPromotionResult {

    @BindView(R.id.et_promotion_code) EditText mEtPromCode;
    @BindView(R.id.iv_promotion_close_btn) View mCloseBtn;
    @BindView(R.id.tv_send_promotion) TextView mTvSendBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotion_code, container, false);
        ButterKnife.bind(this, rootView);
        // The code field also gets this listener, but onClick has no case for its id, so taps on
        // it do nothing.
        mEtPromCode.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mTvSendBtn.setOnClickListener(this);

        // The close button later passes this same value to removeFragment.
        mFragmentMode = 101;

        TrackerUtil.sendPromotionScreen(getActivity());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_promotion_close_btn:
                removeFragment(mFragmentMode);
                break;
            case R.id.tv_send_promotion:
                PromotionCallManager.checkCode(mEtPromCode, this, getActivity());
        }
    }

    private void mockSuccess(){
        PurchaseHelper.updateDeviceFirstActivation(getActivity(), BaseResponse
                .getParsedEndDate("2017-08-12T00:00:00+03:00"));
        PurchaseHelper.updateActivationFlowTime(getActivity(), BaseResponse
                .getParsedEndDate("2017-08-12T00:00:00+03:00"));

        promotionSuccessful(21);
    }

    @Override
    void assignSkuPricesToWidgets() {}

    @Override
    protected void updateSavingPrecents(Saving savingModel) {
    }

    /**
     * Puts the day count under the days key, which PromotionCodeSuccessFragment reads back in its
     * onCreateView.
     */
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
     * true becomes deviceParticipated, which gives the fail screen its own title and padding;
     * false becomes invalidCampaign, which keeps the fail layout's own title.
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
}
