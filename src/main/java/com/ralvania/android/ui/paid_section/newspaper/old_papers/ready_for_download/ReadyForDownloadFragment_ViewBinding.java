/*
 * Fills the fragment's three view fields with views found by id in the given source view, and
 * nulls them again on unbind. Utils.findRequiredViewAsType fails at construction when a required
 * view is missing or has the wrong type.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eyalbira.loadingdots.LoadingDots;
import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.CustomDiscreteScrollView;

public class ReadyForDownloadFragment_ViewBinding implements Unbinder {
  private ReadyForDownloadFragment target;

  @UiThread
  public ReadyForDownloadFragment_ViewBinding(ReadyForDownloadFragment target, View source) {
    this.target = target;

    target.mDiscreteScrollView = Utils.findRequiredViewAsType(source, R.id.discrete_scroll_view, "field 'mDiscreteScrollView'", CustomDiscreteScrollView.class);
    target.mLoadingDotsForFragment = Utils.findRequiredViewAsType(source, R.id.progressbar_old_papers, "field 'mLoadingDotsForFragment'", LoadingDots.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.ready_for_download_frag_root, "field 'mRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadyForDownloadFragment target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDiscreteScrollView = null;
    target.mLoadingDotsForFragment = null;
    target.mRoot = null;
  }
}
