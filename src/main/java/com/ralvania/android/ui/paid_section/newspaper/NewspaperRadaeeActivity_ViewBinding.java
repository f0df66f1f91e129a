/*
 * Finds seventeen required views in the newspaper screen's layout by resource id and writes them
 * into fields of a NewspaperRadaeeActivity, then clears them again on request. Each binder keeps
 * the activity as its target from construction until unbind. The constructors look up every view
 * at once, so the layout must already be inflated under the source view. unbind drops the target,
 * nulls each of the seventeen fields, and rejects a second call.
 */
package com.ralvania.android.ui.paid_section.newspaper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.InternetConnectionView;
import com.ralvania.android.ui.custom_views.OverlayWithHoleImageView;
import com.ralvania.android.ui.custom_views.PageCounterTextView;
import com.ralvania.android.ui.custom_views.PdfPager;
import com.ralvania.android.ui.custom_views.PreviousPapersContainer;
import com.ralvania.android.ui.custom_views.SegmentedBottomLayout;
import com.ralvania.android.ui.menu.SideMenuView;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.QuickNavigationView;
import com.ralvania.android.ui.paid_section.newspaper.sections.SectionsView;

public class NewspaperRadaeeActivity_ViewBinding implements Unbinder {
  private NewspaperRadaeeActivity target;

  /**
   * Binds against the window's decor view, so call it after the activity has set its content view,
   * or the lookups below find nothing.
   */
  @UiThread
  public NewspaperRadaeeActivity_ViewBinding(NewspaperRadaeeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Root for the lookups is the given view; each id below is searched for among its descendants.
   */
  @UiThread
  public NewspaperRadaeeActivity_ViewBinding(NewspaperRadaeeActivity target, View source) {
    // The target is kept so unbind can later reach the same activity and clear its fields.
    this.target = target;

    // Butter Knife's required lookup throws IllegalStateException, naming the field text passed
    // here, when the id is absent or the view is not of the stated class. Binding stops at the
    // first failure, so later fields stay unset.
    target.mNewsFlashScroller = Utils.findRequiredViewAsType(source, R.id.activity_newspaper_news_flash_rad, "field 'mNewsFlashScroller'", HorizontalScrollView.class);
    // Unlike the other lookups, this one states no view class, so no type check is made for this
    // field.
    target.mNewsFlashTitle = Utils.findRequiredView(source, R.id.activity_newspaper_news_flash_title_rad, "field 'mNewsFlashTitle'");
    target.mPageCounter = Utils.findRequiredViewAsType(source, R.id.activity_newspaper_page_count_viewer_rad, "field 'mPageCounter'", PageCounterTextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_newspaper_toolbar_rad, "field 'mToolbar'", Toolbar.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.newspaper_drawer_layout_rad, "field 'mDrawer'", DrawerLayout.class);
    target.mPdfPager = Utils.findRequiredViewAsType(source, R.id.activity_newspaper_pdf_pager, "field 'mPdfPager'", PdfPager.class);
    target.mPurchaseFragmentsContainer = Utils.findRequiredViewAsType(source, R.id.purchase_fragments_container, "field 'mPurchaseFragmentsContainer'", LinearLayout.class);
    target.mSegmentView = Utils.findRequiredViewAsType(source, R.id.segmented_bottom_layout, "field 'mSegmentView'", SegmentedBottomLayout.class);
    target.mTvPaperNotAvailable = Utils.findRequiredViewAsType(source, R.id.newspaper_empty_fragment_rad, "field 'mTvPaperNotAvailable'", TextView.class);
    target.mTvTitleNewspaper = Utils.findRequiredViewAsType(source, R.id.tv_title_newspaper, "field 'mTvTitleNewspaper'", TextView.class);
    target.mQuickNavView = Utils.findRequiredViewAsType(source, R.id.quick_nav_view, "field 'mQuickNavView'", QuickNavigationView.class);
    target.mOverlayImageView = Utils.findRequiredViewAsType(source, R.id.image_view_overlay, "field 'mOverlayImageView'", OverlayWithHoleImageView.class);
    target.mTopHierarchyContainer = Utils.findRequiredViewAsType(source, R.id.activity_newspaper_main_data_rad, "field 'mTopHierarchyContainer'", RelativeLayout.class);
    target.mInternetConnectionView = Utils.findRequiredViewAsType(source, R.id.internet_connection_view_newspaper, "field 'mInternetConnectionView'", InternetConnectionView.class);
    target.mPreviousPapersContainer = Utils.findRequiredViewAsType(source, R.id.previous_papers_container, "field 'mPreviousPapersContainer'", PreviousPapersContainer.class);
    target.mSideMenu = Utils.findRequiredViewAsType(source, R.id.activity_newspaper_side_menu_rad, "field 'mSideMenu'", SideMenuView.class);
    target.mSectionsView = Utils.findRequiredViewAsType(source, R.id.activity_newspaper_sections_rad, "field 'mSectionsView'", SectionsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewspaperRadaeeActivity target = this.target;
    // A null target marks a binder that has already been unbound, so a second unbind call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binder no longer refers to the activity once unbinding
    // starts.
    this.target = null;

    // Nulling each view field lets the views be released while the activity object itself may
    // still be referenced.
    target.mNewsFlashScroller = null;
    target.mNewsFlashTitle = null;
    target.mPageCounter = null;
    target.mToolbar = null;
    target.mDrawer = null;
    target.mPdfPager = null;
    target.mPurchaseFragmentsContainer = null;
    target.mSegmentView = null;
    target.mTvPaperNotAvailable = null;
    target.mTvTitleNewspaper = null;
    target.mQuickNavView = null;
    target.mOverlayImageView = null;
    target.mTopHierarchyContainer = null;
    target.mInternetConnectionView = null;
    target.mPreviousPapersContainer = null;
    target.mSideMenu = null;
    target.mSectionsView = null;
  }
}
