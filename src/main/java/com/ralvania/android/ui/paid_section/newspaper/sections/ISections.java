/*
 * Callbacks that a sections menu view uses on its host: close the menu, read the current PDF page
 * set, and jump to a page position.
 */
package com.ralvania.android.ui.paid_section.newspaper.sections;

import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;

public interface ISections {

    void closeSectionsMenu();

    PDFPages getCurrentPdfPages();

    void navigateToPage(int position);
}
