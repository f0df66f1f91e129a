/*
 * Fills the ViewHolder's ten view fields from a row view by id when the SavedArticleItem
 * constructor calls ButterKnife.bind, and nulls them again on unbind. Typed fields are looked up
 * and cast; plain View fields use findRequiredView without a cast. mPhotoTarget and mRootView are
 * set by the holder itself and are outside this binding.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.saved_articles;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class SavedArticlesAdapter$SavedArticleItem_ViewBinding implements Unbinder {
  private SavedArticlesAdapter.SavedArticleItem target;

  @UiThread
  public SavedArticlesAdapter$SavedArticleItem_ViewBinding(SavedArticlesAdapter.SavedArticleItem target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the inflated saved_article_cell row
    // lacks the id, so one missing id breaks row creation in onCreateViewHolder.
    target.mIVPhoto = Utils.findRequiredViewAsType(source, R.id.saved_article_item_icon, "field 'mIVPhoto'", ImageView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.saved_article_item_title, "field 'mTVTitle'", TextView.class);
    target.mTVDescription = Utils.findRequiredViewAsType(source, R.id.saved_article_item_article, "field 'mTVDescription'", TextView.class);
    target.mTVDate = Utils.findRequiredViewAsType(source, R.id.saved_article_item_date, "field 'mTVDate'", TextView.class);
    target.mTVCategory = Utils.findRequiredViewAsType(source, R.id.saved_article_item_category, "field 'mTVCategory'", TextView.class);
    target.mTVAuthor = Utils.findRequiredViewAsType(source, R.id.saved_article_item_autor, "field 'mTVAuthor'", TextView.class);
    // These four fields are declared as plain View, so no cast is checked; only their presence is
    // required.
    target.mViewRemove = Utils.findRequiredView(source, R.id.saved_article_remove_icon, "field 'mViewRemove'");
    target.ivCircleDivider1 = Utils.findRequiredView(source, R.id.iv_circle_divider_1, "field 'ivCircleDivider1'");
    target.ivCircleDivider2 = Utils.findRequiredView(source, R.id.iv_circle_divider_2, "field 'ivCircleDivider2'");
    target.mFrameDots = Utils.findRequiredView(source, R.id.saved_article_thumbnail_dots, "field 'mFrameDots'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedArticlesAdapter.SavedArticleItem target = this.target;
    // Unbinding twice throws, because the first call clears target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVPhoto = null;
    target.mTVTitle = null;
    target.mTVDescription = null;
    target.mTVDate = null;
    target.mTVCategory = null;
    target.mTVAuthor = null;
    target.mViewRemove = null;
    target.ivCircleDivider1 = null;
    target.ivCircleDivider2 = null;
    target.mFrameDots = null;
  }
}
