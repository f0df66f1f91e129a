/*
 * Connects a SideMenuView to its inflated layout. The constructor looks up each view by id under a
 * root, stores it in the menu's fields, and attaches a click listener to nine menu items; every
 * listener forwards the tapped view to the menu's click method. The clickable items are also kept
 * in this binding's own fields, because unbind needs them to detach the listeners even where the
 * menu has no field for them. A binding is made once per menu and may be unbound only once; after
 * unbind the menu's bound fields are null.
 */
package com.ralvania.android.ui.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.FontSizeSeekBar;
import com.ralvania.android.ui.custom_views.VersionTextView;

/**
 * Written by hand in the form ButterKnife generates: binds SideMenuView's fields by id and routes
 * taps on the menu items to click(View).
 */
public class SideMenuView_ViewBinding implements Unbinder {
  /**
   * The menu being bound. It is non-null from construction until unbind, and unbind treats it as
   * the only sign that the bindings are still live.
   */
  private SideMenuView target;

  /**
   * This field and the eight below hold the clickable items. Seven of them, help through account
   * management, have no field in the menu, so only these references let unbind reach them.
   */
  private View viewMenuItemFullNewspaper;

  private View viewMenuItemPromcode;

  private View viewMenuItemHelp;

  private View viewMenuItemCondition;

  private View viewMenuItemContact;

  private View viewMenuItemSavedArticles;

  private View viewMenuItemPrivacy;

  private View viewMenuItemSavedPapers;

  private View viewMenuItemAccountManage;

  /**
   * Searches the menu itself for the ids, so the menu's own view tree must contain every bound id.
   */
  @UiThread
  public SideMenuView_ViewBinding(SideMenuView target) {
    this(target, target);
  }

  @UiThread
  public SideMenuView_ViewBinding(final SideMenuView target, View source) {
    this.target = target;

    // Holds each clickable item in turn until it is copied into its fields.
    View view;
    // Found without a type check, so a view of any class with this id is accepted.
    target.mivzakimTextView = Utils.findRequiredView(source, R.id.menu_item_mivzakim_title, "field 'mivzakimTextView'");
    target.itemWarningTextView = Utils.findRequiredView(source, R.id.menu_item_warning_title, "field 'itemWarningTextView'");
    // The AsType lookups also throw when the view with the id is not of the given class.
    target.mVTVVersionView = Utils.findRequiredViewAsType(source, R.id.side_menu_item_header2_version, "field 'mVTVVersionView'", VersionTextView.class);
    target.mFontSeekBar = Utils.findRequiredViewAsType(source, R.id.menu_item_fontSize_seekBar, "field 'mFontSeekBar'", FontSizeSeekBar.class);
    target.mLetterSizeIndicatorLeft = Utils.findRequiredViewAsType(source, R.id.letter_size_indicator_left, "field 'mLetterSizeIndicatorLeft'", TextView.class);
    target.mLetterSizeIndicatorRight = Utils.findRequiredViewAsType(source, R.id.letter_size_indicator_right, "field 'mLetterSizeIndicatorRight'", TextView.class);
    target.yitImageView = Utils.findRequiredViewAsType(source, R.id.yit_imageview, "field 'yitImageView'", ImageView.class);
    // The description names both uses, so a missing id reports the field and the click method
    // together.
    view = Utils.findRequiredView(source, R.id.menu_item_fullNewspaper, "field 'mPurchaseBtn' and method 'click'");
    target.mPurchaseBtn = view;
    viewMenuItemFullNewspaper = view;
    // The debouncing listener drops a second tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every item calls the same method with its own view, so one method serves all nine items.
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_promcode, "field 'mPromotionCodeBtn' and method 'click'");
    target.mPromotionCodeBtn = view;
    viewMenuItemPromcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    target.mSwitchTickerSave = Utils.findRequiredViewAsType(source, R.id.menu_item_mivzakim_updatesSwitch, "field 'mSwitchTickerSave'", Switch.class);
    target.mSwitchWarning = Utils.findRequiredViewAsType(source, R.id.menu_item_warning_updatesSwitch, "field 'mSwitchWarning'", Switch.class);
    target.mRemoteLoggingIndicator = Utils.findRequiredViewAsType(source, R.id.menu_item_remote_logging_indicator, "field 'mRemoteLoggingIndicator'", TextView.class);
    // From here on the items are bound for clicks only and have no field in the menu.
    view = Utils.findRequiredView(source, R.id.menu_item_help, "method 'click'");
    viewMenuItemHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_condition, "method 'click'");
    viewMenuItemCondition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_contact, "method 'click'");
    viewMenuItemContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_saved_articles, "method 'click'");
    viewMenuItemSavedArticles = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_privacy, "method 'click'");
    viewMenuItemPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_saved_papers, "method 'click'");
    viewMenuItemSavedPapers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item_account_manage, "method 'click'");
    viewMenuItemAccountManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local so the field can be cleared before the menu's fields are nulled.
    SideMenuView target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The menu's fields are cleared so it holds no views after unbind; reading one later gives
    // null.
    target.mivzakimTextView = null;
    target.itemWarningTextView = null;
    target.mVTVVersionView = null;
    target.mFontSeekBar = null;
    target.mLetterSizeIndicatorLeft = null;
    target.mLetterSizeIndicatorRight = null;
    target.yitImageView = null;
    target.mPurchaseBtn = null;
    target.mPromotionCodeBtn = null;
    target.mSwitchTickerSave = null;
    target.mSwitchWarning = null;
    target.mRemoteLoggingIndicator = null;

    // The listeners are removed so the views no longer hold the menu.
    viewMenuItemFullNewspaper.setOnClickListener(null);
    // Each binding field is nulled after its listener is removed, so this binding no longer holds
    // the views either.
    viewMenuItemFullNewspaper = null;
    viewMenuItemPromcode.setOnClickListener(null);
    viewMenuItemPromcode = null;
    viewMenuItemHelp.setOnClickListener(null);
    viewMenuItemHelp = null;
    viewMenuItemCondition.setOnClickListener(null);
    viewMenuItemCondition = null;
    viewMenuItemContact.setOnClickListener(null);
    viewMenuItemContact = null;
    viewMenuItemSavedArticles.setOnClickListener(null);
    viewMenuItemSavedArticles = null;
    viewMenuItemPrivacy.setOnClickListener(null);
    viewMenuItemPrivacy = null;
    viewMenuItemSavedPapers.setOnClickListener(null);
    viewMenuItemSavedPapers = null;
    viewMenuItemAccountManage.setOnClickListener(null);
    viewMenuItemAccountManage = null;
  }
}
