/*
 * Connects FreeArticlesActivity's view fields to views found by id in a given root view, and
 * clears them again. Binding uses Butter Knife's required lookups, which throw if an id is missing
 * from the layout or a view has the wrong type. unbind nulls every bound field and can run only
 * once per binding.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eyalbira.loadingdots.LoadingDots;
import com.ralvania.android.R;
import com.ralvania.android.subclasses.CustomTextViewAlmoniTzar;
import com.ralvania.android.ui.custom_views.InternetConnectionView;
import com.ralvania.android.ui.custom_views.SnappyRecyclerView;
import com.ralvania.android.ui.menu.SideMenuView;

public class FreeArticlesActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterward, which marks the bindings as cleared.
   */
  private FreeArticlesActivity target;

  @UiThread
  public FreeArticlesActivity_ViewBinding(FreeArticlesActivity target) {
    // The activity's window decor view serves as the root, so every id is searched in the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FreeArticlesActivity_ViewBinding(FreeArticlesActivity target, View source) {
    // The target is stored first so that unbind can reach the same activity.
    this.target = target;

    // The failure message names the field, so a missing view points straight at the field it was
    // meant for.
    target.container = Utils.findRequiredView(source, R.id.activity_free_articles_basic_screen, "field 'container'");
    target.mArticleListRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_free_articles_recyclerView, "field 'mArticleListRecyclerView'", SnappyRecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_free_articles_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mSideMenu = Utils.findRequiredViewAsType(source, R.id.activity_free_articles_side_menu, "field 'mSideMenu'", SideMenuView.class);
    target.mNewspaperIconImageView = Utils.findRequiredViewAsType(source, R.id.news_paper_small_image_view, "field 'mNewspaperIconImageView'", ImageView.class);
    target.mShareDialog = Utils.findRequiredView(source, R.id.share_dialog_parent, "field 'mShareDialog'");
    target.mHeaderImage = Utils.findRequiredViewAsType(source, R.id.header_image_1, "field 'mHeaderImage'", RelativeLayout.class);
    target.mTvReadFullPaperAnimated = Utils.findRequiredViewAsType(source, R.id.tv_read_full_paper, "field 'mTvReadFullPaperAnimated'", CustomTextViewAlmoniTzar.class);
    target.mShareMail = Utils.findRequiredView(source, R.id.share_dialog_share_mail, "field 'mShareMail'");
    target.mShareWhatsApp = Utils.findRequiredView(source, R.id.share_dialog_share_whatsapp, "field 'mShareWhatsApp'");
    target.mShareFB = Utils.findRequiredView(source, R.id.share_dialog_share_facebook, "field 'mShareFB'");
    target.mInternetConnectionView = Utils.findRequiredViewAsType(source, R.id.internet_connection_view_free_articles, "field 'mInternetConnectionView'", InternetConnectionView.class);
    target.mArticleBlockerFragmentsContainer = Utils.findRequiredViewAsType(source, R.id.article_blocker_fragments_container, "field 'mArticleBlockerFragmentsContainer'", LinearLayout.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", RelativeLayout.class);
    target.mLoadingDots = Utils.findRequiredViewAsType(source, R.id.loading_dots, "field 'mLoadingDots'", LoadingDots.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the stored one cleared before the fields are nulled. A
    // second call then finds null and throws.
    FreeArticlesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.mArticleListRecyclerView = null;
    target.mToolbar = null;
    target.mDrawer = null;
    target.mSideMenu = null;
    target.mNewspaperIconImageView = null;
    target.mShareDialog = null;
    target.mHeaderImage = null;
    target.mTvReadFullPaperAnimated = null;
    target.mShareMail = null;
    target.mShareWhatsApp = null;
    target.mShareFB = null;
    target.mInternetConnectionView = null;
    target.mArticleBlockerFragmentsContainer = null;
    target.mLoadingLayout = null;
    target.mLoadingDots = null;
  }
}
