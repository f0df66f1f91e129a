/*
 * Downloads one page on a background thread and reports the outcome to the owning service, which
 * run() casts to PageDownloaderListener. Pages flagged to show an image fetch only the JPG. Other
 * pages fetch the PDF first, and the JPG only if the PDF succeeded. Either loader's error flag
 * routes the page to onPageFailed, which also receives the service as the Context; otherwise the
 * page goes to onPageDownloaded.
 */
package com.ralvania.android.data_layer.file_loaders;

import android.app.Service;
import android.content.Context;

import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.utils.Preconditions;

import java.io.File;

public class PageDownloader implements Runnable {

    private Service mService;
    private File mDestinationFolder;
    private Page mPage;
    private int mTotalPages;

    public PageDownloader(Service service, File destinationFolder, Page page, int totalPages) {
        mService = service;
        mDestinationFolder = destinationFolder;
        mPage = page;
        mTotalPages = totalPages;
    }

    public interface PageDownloaderListener {
        void onPageDownloaded(Page page);

        void onPageFailed(Page page, Context context);
    }

    @Override
    public void run() {
        // Both loaders execute their network calls synchronously inside run(), so this must not be
        // called on the main thread.
        Preconditions.checkNotOnMainThread();
        if (mPage.isShowImage()) {
            JPGFileLoader jpgFileLoader = new JPGFileLoader(mDestinationFolder, mPage);
            jpgFileLoader.run();
            boolean errorOccurredDuringDownloadProgress = jpgFileLoader.isErrorOccurredDuringDownloadProgress();
            if (errorOccurredDuringDownloadProgress) {
                ((PageDownloaderListener)mService).onPageFailed(mPage, mService);
            }
            else {
                ((PageDownloaderListener)mService).onPageDownloaded(mPage);
            }
        }
        else {
            PdfFileLoader pdfFileLoader = new PdfFileLoader(mService, mDestinationFolder, mPage, mTotalPages);
            pdfFileLoader.run();
            boolean errorOccurredDuringDownloadProgress = pdfFileLoader.isErrorOccurredDuringDownloadProgress();
            // Skipping the JPG after a PDF failure avoids a second download for a page that will
            // be reported as failed anyway.
            if (!errorOccurredDuringDownloadProgress) {
                JPGFileLoader jpgFileLoader = new JPGFileLoader(mDestinationFolder, mPage);
                jpgFileLoader.run();
                errorOccurredDuringDownloadProgress = jpgFileLoader.isErrorOccurredDuringDownloadProgress();
            }
            if (pdfFileLoader.isErrorOccurredDuringDownloadProgress() || errorOccurredDuringDownloadProgress) {
                errorOccurredDuringDownloadProgress = true;
            }
            // Unlike the image branch, this one reports only when the service implements the
            // listener.
            if (mService != null && mService instanceof PageDownloaderListener) {
                if (errorOccurredDuringDownloadProgress)
                    ((PageDownloaderListener) mService).onPageFailed(mPage, mService);
                else
                    ((PageDownloaderListener) mService).onPageDownloaded(mPage);
            }
        }
    }
}
