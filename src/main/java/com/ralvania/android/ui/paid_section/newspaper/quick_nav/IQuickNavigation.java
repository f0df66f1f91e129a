/*
 * Contract between the quick-navigation strip and its host: the host supplies page data, toggles
 * its other clicks and takes header text and thumbnail jumps, while two nested callbacks carry
 * selections.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav;

import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;

public interface IQuickNavigation {
    PDFPages getCurrentPdfPages();
    void disableOtherClicks();
    void enableOtherClicks();
    void paperHeaderTextUpdate(String date);
    void clickedThumbnailInQuickNavigation(int pageToMove);

    interface IOnThumbnailClicked {
        void thumbnailClicked(int pagePosition);
    }

    interface IMoveToSection {
        void moveToSection(int section);
    }
}
