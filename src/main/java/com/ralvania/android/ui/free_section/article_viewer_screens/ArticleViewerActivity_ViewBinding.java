/*
 * Wires the article viewer activity's view fields to the views in its layout and clears them
 * again. Construction looks up each view by resource id inside the given root and stores it on the
 * activity, failing if a required view is missing or of the wrong type; only the banner ad is
 * optional. unbind may run once, after which the activity's fields are null.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.InternetConnectionView;

public class ArticleViewerActivity_ViewBinding implements Unbinder {
  private ArticleViewerActivity target;

  @UiThread
  public ArticleViewerActivity_ViewBinding(ArticleViewerActivity target) {
    // Without an explicit root, searches the activity's whole window decor view, which holds its
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleViewerActivity_ViewBinding(ArticleViewerActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found or the view is not of the given class;
    // the quoted field name appears in that error.
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.view_free_article_button_back, "field 'mBackBtn'", ImageView.class);
    target.mShareMail = Utils.findRequiredViewAsType(source, R.id.view_free_article_share_mail, "field 'mShareMail'", ImageButton.class);
    target.mShareWhatsApp = Utils.findRequiredViewAsType(source, R.id.view_free_article_share_whatsapp, "field 'mShareWhatsApp'", ImageButton.class);
    target.mShareFb = Utils.findRequiredViewAsType(source, R.id.view_free_article_share_facebook, "field 'mShareFb'", ImageButton.class);
    target.mButtonPanelOuterContainer = Utils.findRequiredViewAsType(source, R.id.view_free_article_button_panel_container, "field 'mButtonPanelOuterContainer'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.article_progressbar, "field 'mProgressBar'", LoadingDots.class);
    target.mSystemShare = Utils.findRequiredViewAsType(source, R.id.view_free_article_share_system, "field 'mSystemShare'", ImageButton.class);
    target.mInactiveFavor = Utils.findRequiredViewAsType(source, R.id.inactive_view_free_article_favor, "field 'mInactiveFavor'", ImageView.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.view_free_article_favor, "field 'mSaveButton'", ToggleButton.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.view_free_article_webViewContainer, "field 'mWebView'", CustomWebView.class);
    target.mButtonPanelInnerContainer = Utils.findRequiredViewAsType(source, R.id.button_panel_inner_container, "field 'mButtonPanelInnerContainer'", RelativeLayout.class);
    // The banner is looked up optionally, so a layout without banner_view leaves mBannerView null
    // and callers must check it.
    target.mBannerView = Utils.findOptionalViewAsType(source, R.id.banner_view, "field 'mBannerView'", PublisherAdView.class);
    target.mInternetConnectionView = Utils.findRequiredViewAsType(source, R.id.internet_connection_view_article_viewer, "field 'mInternetConnectionView'", InternetConnectionView.class);
    target.mArticleBlockerFragmentsContainer = Utils.findRequiredViewAsType(source, R.id.article_blocker_fragments_container, "field 'mArticleBlockerFragmentsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleViewerActivity target = this.target;
    // A second unbind finds target already null and throws, so unbinding is one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the activity's views be released once unbinding is done.
    target.mBackBtn = null;
    target.mShareMail = null;
    target.mShareWhatsApp = null;
    target.mShareFb = null;
    target.mButtonPanelOuterContainer = null;
    target.mProgressBar = null;
    target.mSystemShare = null;
    target.mInactiveFavor = null;
    target.mSaveButton = null;
    target.mWebView = null;
    target.mButtonPanelInnerContainer = null;
    target.mBannerView = null;
    target.mInternetConnectionView = null;
    target.mArticleBlockerFragmentsContainer = null;
  }
}
