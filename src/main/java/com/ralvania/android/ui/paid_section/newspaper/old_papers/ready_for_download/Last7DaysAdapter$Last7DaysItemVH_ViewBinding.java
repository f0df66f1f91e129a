/*
 * Connects a carousel item's view holder to its inflated layout. The constructor looks up each
 * view by id under the given root and stores it in the holder's fields. It also attaches debounced
 * click listeners to the three text buttons, and each listener forwards to the holder's click
 * method. Those three views are kept in fields so that unbind can detach their listeners later.
 * unbind clears every holder field and works only once, because a second call throws.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eyalbira.loadingdots.LoadingDots;
import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.SizeAwareImageView;

public class Last7DaysAdapter$Last7DaysItemVH_ViewBinding implements Unbinder {
  private Last7DaysAdapter.Last7DaysItemVH target;

  /**
   * Kept only so unbind can remove this view's listener; the two fields below serve the same
   * purpose for the other buttons.
   */
  private View viewWatchArchivedNewspaper;

  private View viewDownloadOldPapers;

  private View viewStopDownloadOldPapers;

  /**
   * Each required lookup throws when its id is missing under source, so the item layout must
   * contain all eleven views.
   */
  @UiThread
  public Last7DaysAdapter$Last7DaysItemVH_ViewBinding(final Last7DaysAdapter.Last7DaysItemVH target, View source) {
    this.target = target;

    View view;
    target.mWhiteOverlay = Utils.findRequiredView(source, R.id.fl_whitebackground_when_downloading, "field 'mWhiteOverlay'");
    target.mPageIV = Utils.findRequiredViewAsType(source, R.id.size_aware_imageview_carousel_item, "field 'mPageIV'", SizeAwareImageView.class);
    target.mDoneIV = Utils.findRequiredViewAsType(source, R.id.iv_done_image, "field 'mDoneIV'", ImageView.class);
    target.mFadeOverlay = Utils.findRequiredView(source, R.id.fl_fade_to_black_overlay, "field 'mFadeOverlay'");
    target.mItemDateTV = Utils.findRequiredViewAsType(source, R.id.tv_paper_date_carousel_item, "field 'mItemDateTV'", TextView.class);
    // The view is found once, cast into the holder field, and reused for the listener; click later
    // tells the three buttons apart by view id.
    view = Utils.findRequiredView(source, R.id.tv_download_old_papers, "field 'mDownloadTV' and method 'click'");
    target.mDownloadTV = Utils.castView(view, R.id.tv_download_old_papers, "field 'mDownloadTV'", TextView.class);
    viewDownloadOldPapers = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a double tap triggers one callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_stop_download_old_papers, "field 'mStopDownloadTV' and method 'click'");
    target.mStopDownloadTV = Utils.castView(view, R.id.tv_stop_download_old_papers, "field 'mStopDownloadTV'", TextView.class);
    viewStopDownloadOldPapers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_watch_archived_newspaper, "field 'mWatchArchivedNewspaperTV' and method 'click'");
    target.mWatchArchivedNewspaperTV = Utils.castView(view, R.id.tv_watch_archived_newspaper, "field 'mWatchArchivedNewspaperTV'", TextView.class);
    viewWatchArchivedNewspaper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    target.mLoadingDots = Utils.findRequiredViewAsType(source, R.id.loading_dots_carousel_item, "field 'mLoadingDots'", LoadingDots.class);
    target.mDownloadWhiteThumbnail = Utils.findRequiredView(source, R.id.image_thumbnail_carousel_item, "field 'mDownloadWhiteThumbnail'");
    target.mButtonsContainerFL = Utils.findRequiredViewAsType(source, R.id.fl_buttons_container, "field 'mButtonsContainerFL'", FrameLayout.class);
  }

  /**
   * The target is nulled before anything else, so a repeated call reaches the guard and throws
   * rather than clearing fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    Last7DaysAdapter.Last7DaysItemVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWhiteOverlay = null;
    target.mPageIV = null;
    target.mDoneIV = null;
    target.mFadeOverlay = null;
    target.mItemDateTV = null;
    target.mDownloadTV = null;
    target.mStopDownloadTV = null;
    target.mWatchArchivedNewspaperTV = null;
    target.mLoadingDots = null;
    target.mDownloadWhiteThumbnail = null;
    target.mButtonsContainerFL = null;

    // Removing the listeners stops these views from keeping the anonymous classes that hold the
    // view holder.
    viewDownloadOldPapers.setOnClickListener(null);
    viewDownloadOldPapers = null;
    viewStopDownloadOldPapers.setOnClickListener(null);
    viewStopDownloadOldPapers = null;
    viewWatchArchivedNewspaper.setOnClickListener(null);
    viewWatchArchivedNewspaper = null;
  }
}
