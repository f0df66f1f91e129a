/*
 * ButterKnife binding for SegmentedBottomLayout: the constructor fills the three segment view
 * fields by id from the inflated layout, and unbind sets them back to null, throwing if called
 * twice.
 */
package com.ralvania.android.ui.custom_views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class SegmentedBottomLayout_ViewBinding implements Unbinder {
  private SegmentedBottomLayout target;

  @UiThread
  public SegmentedBottomLayout_ViewBinding(SegmentedBottomLayout target) {
    // The layout itself is the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public SegmentedBottomLayout_ViewBinding(SegmentedBottomLayout target, View source) {
    this.target = target;

    // A missing id or a view of another type fails with an exception naming the field.
    target.mTvQuickNavigation = Utils.findRequiredViewAsType(source, R.id.tv_quick_navigation, "field 'mTvQuickNavigation'", TextView.class);
    target.mTvMusafim = Utils.findRequiredViewAsType(source, R.id.tv_musafim, "field 'mTvMusafim'", TextView.class);
    target.mTvPriorPapers = Utils.findRequiredViewAsType(source, R.id.tv_prior_papers, "field 'mTvPriorPapers'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentedBottomLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.mTvQuickNavigation = null;
    target.mTvMusafim = null;
    target.mTvPriorPapers = null;
  }
}
