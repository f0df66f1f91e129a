/*
 * Links PromotionCodeSuccessFragment's time text and close view to views found by id in the given
 * root, and fails with the field name when one is missing. unbind sets both fields and the target
 * to null, and a second call throws IllegalStateException.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class PromotionCodeSuccessFragment_ViewBinding implements Unbinder {
  private PromotionCodeSuccessFragment target;

  @UiThread
  public PromotionCodeSuccessFragment_ViewBinding(PromotionCodeSuccessFragment target,
      View source) {
    this.target = target;

    // The time text must be a TextView, while the close view is accepted as any View.
    target.mTvSuccessTime = Utils.findRequiredViewAsType(source, R.id.tv_success_promotion_time_text, "field 'mTvSuccessTime'", TextView.class);
    target.mCloseBtn = Utils.findRequiredView(source, R.id.iv_promotion_close_btn, "field 'mCloseBtn'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionCodeSuccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSuccessTime = null;
    target.mCloseBtn = null;
  }
}
