/*
 * Callback receiving the position whose warning-dialog purchase was clicked.
 */
package com.ralvania.android.ui.paid_section.newspaper.interfaces;

public interface IOnWarningDialogPurchaseClick {
    void onPurchaseClick(int position);
}
