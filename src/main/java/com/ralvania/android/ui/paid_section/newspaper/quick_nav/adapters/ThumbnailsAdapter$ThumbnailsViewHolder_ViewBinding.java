/*
 * Wires the eight view fields of a thumbnail view holder to the views found by id inside the
 * holder's item view, and clears them again on unbind. The constructor must run before the holder
 * uses any field, and unbind may be called only once per binding.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class ThumbnailsAdapter$ThumbnailsViewHolder_ViewBinding implements Unbinder {
  private ThumbnailsAdapter.ThumbnailsViewHolder target;

  @UiThread
  public ThumbnailsAdapter$ThumbnailsViewHolder_ViewBinding(ThumbnailsAdapter.ThumbnailsViewHolder target,
      View source) {
    this.target = target;

    // Only the thumbnail is cast to ImageView; the other seven fields are plain View. A missing id
    // makes the lookup fail, and the description string names the field in that error.
    target.mImageThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_paper, "field 'mImageThumbnail'", ImageView.class);
    target.mDots = Utils.findRequiredView(source, R.id.thumbnail_dots, "field 'mDots'");
    target.mContainer = Utils.findRequiredView(source, R.id.ll_thumbnail_container, "field 'mContainer'");
    target.mGradientsContainer = Utils.findRequiredView(source, R.id.rl_gradients_selection, "field 'mGradientsContainer'");
    target.mTopGradient = Utils.findRequiredView(source, R.id.v_top_gradient, "field 'mTopGradient'");
    target.mBottomGradient = Utils.findRequiredView(source, R.id.v_bottom_gradient, "field 'mBottomGradient'");
    target.mLeftGradient = Utils.findRequiredView(source, R.id.v_left_gradient_thumbnail, "field 'mLeftGradient'");
    target.mRightGradient = Utils.findRequiredView(source, R.id.v_right_gradient_thumbnail, "field 'mRightGradient'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ThumbnailsAdapter.ThumbnailsViewHolder target = this.target;
    // A second unbind call fails here, because the first call has already set the target reference
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any repeated call is rejected even though the
    // fields below are still being reset.
    this.target = null;

    target.mImageThumbnail = null;
    target.mDots = null;
    target.mContainer = null;
    target.mGradientsContainer = null;
    target.mTopGradient = null;
    target.mBottomGradient = null;
    target.mLeftGradient = null;
    target.mRightGradient = null;
  }
}
