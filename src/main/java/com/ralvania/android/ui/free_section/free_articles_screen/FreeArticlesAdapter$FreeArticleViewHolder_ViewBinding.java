/*
 * Binds the views of one article row to the fields of FreeArticlesAdapter.FreeArticleViewHolder,
 * and later clears them. The constructor looks up each view by id in the source view through
 * Butter Knife's Utils and writes it straight into the holder's package-visible fields. unbind
 * nulls the same fields and drops the target, so it can succeed only once per binding.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class FreeArticlesAdapter$FreeArticleViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; it stays set until unbind, and null afterwards marks the binding as
   * cleared.
   */
  private FreeArticlesAdapter.FreeArticleViewHolder target;

  @UiThread
  public FreeArticlesAdapter$FreeArticleViewHolder_ViewBinding(FreeArticlesAdapter.FreeArticleViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row layout or the view is not of
    // the requested class; the quoted field name is used in that error message.
    target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.item_free_article_title, "field 'mTextViewTitle'", TextView.class);
    target.mArticleImageView = Utils.findRequiredViewAsType(source, R.id.item_free_article_image, "field 'mArticleImageView'", ImageView.class);
    target.mFavorBtn = Utils.findRequiredViewAsType(source, R.id.item_free_article_favor, "field 'mFavorBtn'", ToggleButton.class);
    target.mShareBtn = Utils.findRequiredViewAsType(source, R.id.item_free_article_share, "field 'mShareBtn'", ImageButton.class);
    target.mRedRibbon = Utils.findRequiredViewAsType(source, R.id.red_reben, "field 'mRedRibbon'", ImageView.class);
    target.mRibbonText = Utils.findRequiredViewAsType(source, R.id.reben_text, "field 'mRibbonText'", TextView.class);
    target.mVideoRibbon = Utils.findRequiredViewAsType(source, R.id.video_reben, "field 'mVideoRibbon'", ImageView.class);
    target.mSliceHeightController = Utils.findRequiredViewAsType(source, R.id.slice_height_controller, "field 'mSliceHeightController'", RelativeLayout.class);
    // These two are bound as plain View, so only the presence of the id is checked, not its class.
    target.mSliceContainer = Utils.findRequiredView(source, R.id.dataContainer, "field 'mSliceContainer'");
    target.mRedArrow = Utils.findRequiredView(source, R.id.dropdownImage, "field 'mRedArrow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeArticlesAdapter.FreeArticleViewHolder target = this.target;
    // A second unbind call reaches this throw because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewTitle = null;
    target.mArticleImageView = null;
    target.mFavorBtn = null;
    target.mShareBtn = null;
    target.mRedRibbon = null;
    target.mRibbonText = null;
    target.mVideoRibbon = null;
    target.mSliceHeightController = null;
    target.mSliceContainer = null;
    target.mRedArrow = null;
  }
}
