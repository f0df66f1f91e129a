/*
 * Connects HelpGuideActivity's annotated fields to the views of its layout and clears them on
 * unbind. Lookups start from the window's decor view unless a root view is passed in.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.help_screen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

import me.relex.circleindicator.CircleIndicator;

public class HelpGuideActivity_ViewBinding implements Unbinder {
  private HelpGuideActivity target;

  @UiThread
  public HelpGuideActivity_ViewBinding(HelpGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpGuideActivity_ViewBinding(HelpGuideActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is not of the requested class; the
    // quoted field name goes into that error message.
    target.mExitButton = Utils.findRequiredViewAsType(source, R.id.help_exit_button, "field 'mExitButton'", ImageView.class);
    target.mCallButton = Utils.findRequiredViewAsType(source, R.id.help_call_yediot_text_button, "field 'mCallButton'", TextView.class);
    target.mZeroMeTV = Utils.findRequiredViewAsType(source, R.id.zero_me, "field 'mZeroMeTV'", TextView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.help_pager, "field 'mPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mIndicator'", CircleIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpGuideActivity target = this.target;
    // unbind may run once; after it target is null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExitButton = null;
    target.mCallButton = null;
    target.mZeroMeTV = null;
    target.mPager = null;
    target.mIndicator = null;
  }
}
