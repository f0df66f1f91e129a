/*
 * Connects ContactActivity's annotated fields to the views in its layout and clears them again.
 * The one-argument constructor searches the window's decor view, while the two-argument one
 * searches any root it is given. unbind nulls every field and may run only once.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.contact_us;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class ContactActivity_ViewBinding implements Unbinder {
  private ContactActivity target;

  @UiThread
  public ContactActivity_ViewBinding(ContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactActivity_ViewBinding(ContactActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field, taken from the quoted text, when the id is
    // absent or the view has another type.
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.activity_contact_screen_exit, "field 'mBackBtn'", ImageView.class);
    target.mSend = Utils.findRequiredViewAsType(source, R.id.activity_contact_send, "field 'mSend'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.activity_contact_name, "field 'mName'", EditText.class);
    target.mMail = Utils.findRequiredViewAsType(source, R.id.activity_contact_mail, "field 'mMail'", EditText.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.activity_contact_content, "field 'mContent'", EditText.class);
    // Uses findRequiredView without a type check because the field is declared as a plain View.
    target.mServiceCallBtn = Utils.findRequiredView(source, R.id.activity_contact_call, "field 'mServiceCallBtn'");
    target.mMakeCallContainer = Utils.findRequiredViewAsType(source, R.id.make_call_container, "field 'mMakeCallContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactActivity target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackBtn = null;
    target.mSend = null;
    target.mName = null;
    target.mMail = null;
    target.mContent = null;
    target.mServiceCallBtn = null;
    target.mMakeCallContainer = null;
  }
}
