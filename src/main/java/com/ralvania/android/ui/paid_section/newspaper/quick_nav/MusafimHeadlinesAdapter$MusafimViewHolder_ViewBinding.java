/*
 * Fills the headline TextView of a MusafimHeadlinesAdapter.MusafimViewHolder from its inflated
 * item view, and nulls it again on unbind so the holder no longer holds the view.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class MusafimHeadlinesAdapter$MusafimViewHolder_ViewBinding implements Unbinder {
  private MusafimHeadlinesAdapter.MusafimViewHolder target;

  @UiThread
  public MusafimHeadlinesAdapter$MusafimViewHolder_ViewBinding(
      MusafimHeadlinesAdapter.MusafimViewHolder target, View source) {
    this.target = target;

    // Throws if the item layout has no tv_headline_musafim or that view is not a TextView.
    target.mTvMusafHeadline = Utils.findRequiredViewAsType(source, R.id.tv_headline_musafim, "field 'mTvMusafHeadline'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusafimHeadlinesAdapter.MusafimViewHolder target = this.target;
    // A second unbind throws instead of being ignored; the target is dropped before its field is
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvMusafHeadline = null;
  }
}
