/*
 * Binds SavedPapersFragment's annotated fields to views found under the given root and routes
 * clicks on the delete-all label to the fragment's click method; unbind clears those references
 * and the listener.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvania.android.R;

public class SavedPapersFragment_ViewBinding implements Unbinder {
  private SavedPapersFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View deleteAllPapersView;

  @UiThread
  public SavedPapersFragment_ViewBinding(final SavedPapersFragment target, View source) {
    this.target = target;

    View view;
    target.mNoPapersContainer = Utils.findRequiredView(source, R.id.ll_no_old_papers, "field 'mNoPapersContainer'");
    target.mWatchPapersContainer = Utils.findRequiredView(source, R.id.ll_watch_old_papers, "field 'mWatchPapersContainer'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_old_papers, "field 'mListView'", ListView.class);
    // A required lookup throws at bind time when the view is missing, naming the field and method
    // in the message.
    view = Utils.findRequiredView(source, R.id.tv_delete_old_papers, "field 'mTvDeleteAllOldPapers' and method 'click'");
    target.mTvDeleteAllOldPapers = Utils.castView(view, R.id.tv_delete_old_papers, "field 'mTvDeleteAllOldPapers'", TextView.class);
    deleteAllPapersView = view;
    // The debouncing listener drops rapid repeated taps, so a quick double tap calls click only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedPapersFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoPapersContainer = null;
    target.mWatchPapersContainer = null;
    target.mListView = null;
    target.mTvDeleteAllOldPapers = null;

    deleteAllPapersView.setOnClickListener(null);
    deleteAllPapersView = null;
  }
}
