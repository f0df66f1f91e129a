/*
 * ButterKnife binding for PreviousPapersContainer: the constructor fills the container's four
 * protected view fields by id, and unbind clears them. ButterKnife.bind(this) in the container
 * finds this class by its name.
 */
package com.ralvania.android.ui.custom_views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class PreviousPapersContainer_ViewBinding implements Unbinder {
  /**
   * The bound container; null after unbind.
   */
  private PreviousPapersContainer target;

  @UiThread
  public PreviousPapersContainer_ViewBinding(PreviousPapersContainer target) {
    // With one argument, the container itself is the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public PreviousPapersContainer_ViewBinding(PreviousPapersContainer target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.mTVReadyForDownload = Utils.findRequiredViewAsType(source, R.id.tv_ready_for_download, "field 'mTVReadyForDownload'", TextView.class);
    target.mTVSavedPapers = Utils.findRequiredViewAsType(source, R.id.tv_saved_papers, "field 'mTVSavedPapers'", TextView.class);
    target.mFrameSavedPapers = Utils.findRequiredViewAsType(source, R.id.frame_saved_papers, "field 'mFrameSavedPapers'", FrameLayout.class);
    target.mFrameDownloadPapers = Utils.findRequiredViewAsType(source, R.id.frame_download_papers, "field 'mFrameDownloadPapers'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviousPapersContainer target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVReadyForDownload = null;
    target.mTVSavedPapers = null;
    target.mFrameSavedPapers = null;
    target.mFrameDownloadPapers = null;
  }
}
