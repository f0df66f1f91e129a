/*
 * Connects PromotionCodeFailFragment's six view fields to views in a given root. The constructor
 * looks up each view by id through ButterKnife's Utils, which throws, naming the quoted field,
 * when a required view is missing or has the wrong type. unbind sets every field back to null and
 * drops the target, so a second unbind throws IllegalStateException.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class PromotionCodeFailFragment_ViewBinding implements Unbinder {
  private PromotionCodeFailFragment target;

  @UiThread
  public PromotionCodeFailFragment_ViewBinding(PromotionCodeFailFragment target, View source) {
    this.target = target;

    target.mCloseBtn = Utils.findRequiredView(source, R.id.iv_promotion_close_btn, "field 'mCloseBtn'");
    target.mTvErrorTitle = Utils.findRequiredViewAsType(source, R.id.tv_promotion_error_title, "field 'mTvErrorTitle'", TextView.class);
    target.mTvContactMail = Utils.findRequiredViewAsType(source, R.id.layout_contact_us_support_mail, "field 'mTvContactMail'", TextView.class);
    target.mTvContactPhone = Utils.findRequiredViewAsType(source, R.id.layout_contact_us_support_phone, "field 'mTvContactPhone'", TextView.class);
    target.mEtTryAgain = Utils.findRequiredViewAsType(source, R.id.et_try_again_promotion, "field 'mEtTryAgain'", EditText.class);
    target.mTvSendBtn = Utils.findRequiredViewAsType(source, R.id.tv_try_again_promotion, "field 'mTvSendBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionCodeFailFragment target = this.target;
    // The target is cleared before the fields are, and this is what makes a repeated call fail at
    // this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseBtn = null;
    target.mTvErrorTitle = null;
    target.mTvContactMail = null;
    target.mTvContactPhone = null;
    target.mEtTryAgain = null;
    target.mTvSendBtn = null;
  }
}
