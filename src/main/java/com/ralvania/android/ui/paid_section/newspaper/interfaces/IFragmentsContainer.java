/*
 * Container operations: report the height and disable or enable the UI.
 */
package com.ralvania.android.ui.paid_section.newspaper.interfaces;

public interface IFragmentsContainer {
    int getHeight();
    void disableContainerUI();
    void enableContainerUI();
}
