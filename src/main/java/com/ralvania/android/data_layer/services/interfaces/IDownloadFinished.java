/*
 * Callback contract between MainLoader and the paper screen: one call for each page image that
 * becomes ready, and a call that hands over the whole PDFPages result.
 */
package com.ralvania.android.data_layer.services.interfaces;

import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;

/**
 * Implemented by the screen that shows today's paper; MainLoader calls it on the UI thread.
 */
public interface IDownloadFinished {

    /**
     * One page's image is ready at filePath; pageNumber is the page to show, totalCount the number
     * of pages.
     */
    void onDownloadFinishedOnePage(String filePath, int pageNumber, int totalCount);

    /**
     * Receives the complete PDFPages object.
     */
    void onDownloadFinished(PDFPages pdfPages);
}
