/*
 * Single no-argument callback, notifyFromPurchaseFragment, for reaching the host from a purchase
 * fragment.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

public interface IActivityAndPurchaseFragmentBridge {
    void notifyFromPurchaseFragment();
}
