/*
 * Binds a SplashActivity's slow-message TextView and LoadingDots progress view onto its fields,
 * and clears both fields again in unbind. Each binder may be unbound only once.
 */
package com.ralvania.android.ui.free_section.splash_screen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eyalbira.loadingdots.LoadingDots;
import com.ralvania.android.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // Uses the window's decor view as the search root, so both ids are looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mSlowMessage = Utils.findRequiredViewAsType(source, R.id.splash_slow_message, "field 'mSlowMessage'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.splash_progressbar, "field 'mProgressBar'", LoadingDots.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because target is set to null below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlowMessage = null;
    target.mProgressBar = null;
  }
}
