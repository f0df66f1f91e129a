/*
 * Fills SectionsView's scroll view and row container by view id from a source view, and clears
 * both fields again on unbind. findRequiredViewAsType fails when an id is missing or its view has
 * another type, and the quoted field name appears in the message. Unbinding a second time throws
 * IllegalStateException, because the target reference is already null.
 */
package com.ralvania.android.ui.paid_section.newspaper.sections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class SectionsView_ViewBinding implements Unbinder {
  private SectionsView target;

  @UiThread
  public SectionsView_ViewBinding(SectionsView target) {
    // The view itself serves as the source, matching ButterKnife.bind(this) in SectionsView.
    this(target, target);
  }

  @UiThread
  public SectionsView_ViewBinding(SectionsView target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_sections, "field 'mScrollView'", ScrollView.class);
    target.mLinearLayoutContainer = Utils.findRequiredViewAsType(source, R.id.ll_section_container, "field 'mLinearLayoutContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SectionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mLinearLayoutContainer = null;
  }
}
