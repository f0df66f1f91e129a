/*
 * Binds and unbinds the five TextView fields of InternetConnectionView by view id, following the
 * ButterKnife Unbinder contract. The constructor fills the fields from the source view. unbind
 * clears them and drops the target so the view is no longer referenced from here.
 */
package com.ralvania.android.ui.custom_views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class InternetConnectionView_ViewBinding implements Unbinder {
  private InternetConnectionView target;

  @UiThread
  public InternetConnectionView_ViewBinding(InternetConnectionView target) {
    // The view is its own root, so it serves as both the target and the lookup source.
    this(target, target);
  }

  @UiThread
  public InternetConnectionView_ViewBinding(InternetConnectionView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or is not a TextView.
    target.mInternetConnectionMessage = Utils.findRequiredViewAsType(source, R.id.internet_connection_message, "field 'mInternetConnectionMessage'", TextView.class);
    target.mInternetConnectionViewMessageDetailed = Utils.findRequiredViewAsType(source, R.id.internet_connection_message_detailed, "field 'mInternetConnectionViewMessageDetailed'", TextView.class);
    target.mGoOfflineModeTV = Utils.findRequiredViewAsType(source, R.id.tv_go_offline_mode, "field 'mGoOfflineModeTV'", TextView.class);
    target.mGoOnlineModeTV = Utils.findRequiredViewAsType(source, R.id.tv_go_online_mode, "field 'mGoOnlineModeTV'", TextView.class);
    target.mCloseTV = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'mCloseTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InternetConnectionView target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInternetConnectionMessage = null;
    target.mInternetConnectionViewMessageDetailed = null;
    target.mGoOfflineModeTV = null;
    target.mGoOnlineModeTV = null;
    target.mCloseTV = null;
  }
}
