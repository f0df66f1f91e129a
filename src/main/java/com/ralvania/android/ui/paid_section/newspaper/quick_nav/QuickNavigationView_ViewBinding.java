/*
 * Fills QuickNavigationView's two RecyclerViews, thumbnails and section headlines, by id from a
 * source view, which defaults to the view itself, and nulls them on unbind. ButterKnife.bind(this)
 * in the view's init runs this binding, so both fields are set before any other setup uses them.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class QuickNavigationView_ViewBinding implements Unbinder {
  private QuickNavigationView target;

  @UiThread
  public QuickNavigationView_ViewBinding(QuickNavigationView target) {
    this(target, target);
  }

  @UiThread
  public QuickNavigationView_ViewBinding(QuickNavigationView target, View source) {
    this.target = target;

    // Throws if either id is missing from the source view or the view found is not a RecyclerView.
    target.mRVThumbnails = Utils.findRequiredViewAsType(source, R.id.rv_thumbnails_quick_nav, "field 'mRVThumbnails'", RecyclerView.class);
    target.mRVMusafimHeadlines = Utils.findRequiredViewAsType(source, R.id.rv_musafim_headlines_quick_nav, "field 'mRVMusafimHeadlines'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickNavigationView target = this.target;
    // Unbinding twice throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRVThumbnails = null;
    target.mRVMusafimHeadlines = null;
  }
}
