/*
 * Assigns the activity's five view fields by looking them up by id in a root view, and clears them
 * again on unbind. The one-argument constructor uses the activity window's decor view as that
 * root. ButterKnife.bind(this) in onCreate is what creates this binding.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.saved_articles;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class SavedArticlesActivity_ViewBinding implements Unbinder {
  private SavedArticlesActivity target;

  @UiThread
  public SavedArticlesActivity_ViewBinding(SavedArticlesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SavedArticlesActivity_ViewBinding(SavedArticlesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is absent or the
    // view has another type, so a layout lacking any of these ids stops onCreate.
    target.mEditBtn = Utils.findRequiredViewAsType(source, R.id.saved_articles_edit, "field 'mEditBtn'", ImageView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.saved_articles_container, "field 'mContainer'", RecyclerView.class);
    target.mNoticeContainer = Utils.findRequiredViewAsType(source, R.id.empty_list_notice_container, "field 'mNoticeContainer'", RelativeLayout.class);
    target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.activity_saved_articles_tool_title, "field 'mToolbarView'", Toolbar.class);
    target.mExitButton = Utils.findRequiredViewAsType(source, R.id.bookmarks_exit_button, "field 'mExitButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedArticlesActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditBtn = null;
    target.mContainer = null;
    target.mNoticeContainer = null;
    target.mToolbarView = null;
    target.mExitButton = null;
  }
}
