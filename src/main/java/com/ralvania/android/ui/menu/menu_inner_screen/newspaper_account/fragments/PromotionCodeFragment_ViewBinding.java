/*
 * Connects PromotionCodeFragment's code field, close view and send button to views found by id in
 * the given root, and fails with the field name when one is missing. unbind clears them and the
 * target, and throws IllegalStateException if it is called again.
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

public class PromotionCodeFragment_ViewBinding implements Unbinder {
  private PromotionCodeFragment target;

  @UiThread
  public PromotionCodeFragment_ViewBinding(PromotionCodeFragment target, View source) {
    this.target = target;

    // The code field must be an EditText and the send view a TextView; the close view is taken as
    // a plain View.
    target.mEtPromCode = Utils.findRequiredViewAsType(source, R.id.et_promotion_code, "field 'mEtPromCode'", EditText.class);
    target.mCloseBtn = Utils.findRequiredView(source, R.id.iv_promotion_close_btn, "field 'mCloseBtn'");
    target.mTvSendBtn = Utils.findRequiredViewAsType(source, R.id.tv_send_promotion, "field 'mTvSendBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPromCode = null;
    target.mCloseBtn = null;
    target.mTvSendBtn = null;
  }
}
