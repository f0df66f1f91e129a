/*
 * Binds the three views of ShatapActivity by id, and clears them again on unbind.
 */
package com.ralvania.android.ui.shatap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class ShatapActivity_ViewBinding implements Unbinder {
  private ShatapActivity target;

  @UiThread
  public ShatapActivity_ViewBinding(ShatapActivity target) {
    // Without an explicit source view, the views are looked up from the activity window's decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShatapActivity_ViewBinding(ShatapActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has a
    // different class; the quoted field name goes into that error message.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.shatapViewRoot, "field 'rootLayout'", FrameLayout.class);
    target.fullScreenImage = Utils.findRequiredViewAsType(source, R.id.shatapViewImage, "field 'fullScreenImage'", ImageView.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.shatapViewClose, "field 'closeBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShatapActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.fullScreenImage = null;
    target.closeBtn = null;
  }
}
