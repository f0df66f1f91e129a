/*
 * Fills a dated folder with a newspaper's page files in one of two ways: it fetches the page list
 * for a date and downloads every page on a ten-thread pool, or it copies today's stored pages into
 * their archive folder. The static starters set a static starting action and listener before
 * sending the intent, so a later stop and all callbacks go to whichever job was started last. A
 * stop request is handled in onStartCommand on the main thread. For a copy it raises the shared
 * volatile cancel flag, which is checked between pages. For a download it shuts down the pool,
 * cancels the page-list future and deletes files from a separate thread. Progress arrives through
 * onPageDownloaded, and a successful job is added to the archive manager before the listener is
 * told.
 */
package com.ralvania.android.data_layer.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.file_loaders.PageDownloader;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Section;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.TrackerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PdfPagesArchivingService extends IntentService implements PageDownloader
        .PageDownloaderListener {


    public static final String ACTION_STOP_DOWNLOADING_PDF_FILES = "action.StopDownloadingFiles";
    public static final String ACTION_DOWNLOAD_ALL_PDF_FILES = "action.DownloadAllPdfFiles";
    private static final String ACTION_COPY_TODAY_PDF_PAGES_TO_ARCHIVE = "action.CopyTodayPdfPagesToArchive";
    private static final String DATE_TO_DOWNLOAD = "date_to_download";
    private static final String TAG = "PdfPagesArchivingService";

    /**
     * Holds the last action requested by a static starter; onStartCommand reads it to choose how
     * to stop. It is static because it is set before any service instance exists.
     */
    private static String startingAction;
    /**
     * Shared by every job; each start call replaces it, so an earlier caller stops receiving
     * callbacks from then on.
     */
    private static ArchivingRequestListener sArchivingRequestListener;
    /**
     * Raised by stopDownloadingFiles on the caller's thread and read by the worker thread between
     * pages, so it must be volatile. It is cleared by whichever job acts on it, or else by the
     * queued stop intent.
     */
    private static volatile boolean sDidDownloadCanceled;

    private File mDestinationFolder;
    private PDFPages mPdfPages;
    /**
     * Set by onPageFailed and read only once the pool has drained; reset at the end of every
     * download run.
     */
    private boolean mIsErrorOccurredOnDownloadProcess = false;
    /**
     * Pages finished in the current job; the copy path sets it to zero before starting, and the
     * download path resets it after the pool drains.
     */
    private int mDownloadCounter;
    private int mPdfPagesCount;
    private ExecutorService mThreadPool;
    private Future<PDFPages> mPdfPagesFuture;
    /**
     * Built on the first stop and reused afterwards, though each stop still starts a new thread.
     */
    private Runnable mStopDownloadRunnable;
    private Thread mStopDownloadThread;

    public PdfPagesArchivingService() {
        super("FilesDownloaderIntentService");
    }

    /**
     * Starts this service to download all pdf files of the given date. If
     * the service is already performing a task this action will be queued.
     */
    public static void downloadAllFiles(Context context, @NonNull String date,
                                        ArchivingRequestListener requestListener) {
        // Set before startService so that a stop arriving while this job runs picks the download
        // cleanup path.
        startingAction = ACTION_DOWNLOAD_ALL_PDF_FILES;
        L.methodFlow(TAG, "downloadAllFiles");
        Intent intent = new Intent(context, PdfPagesArchivingService.class);
        intent.setAction(ACTION_DOWNLOAD_ALL_PDF_FILES);
        intent.putExtra(DATE_TO_DOWNLOAD, date);
        sArchivingRequestListener = requestListener;
        context.startService(intent);
    }

    public static void copyTodayPdfPagesToArchive(Context context, ArchivingRequestListener
            requestListener) {
        startingAction = ACTION_COPY_TODAY_PDF_PAGES_TO_ARCHIVE;
        L.methodFlow(TAG, "copyTodayPdfPagesToArchive");
        Intent intent = new Intent(context, PdfPagesArchivingService.class);
        intent.setAction(ACTION_COPY_TODAY_PDF_PAGES_TO_ARCHIVE);
        sArchivingRequestListener = requestListener;
        context.startService(intent);
    }

    public static void stopDownloadingFiles(Context context) {
        L.d(TAG, "stopDownloadingFiles");
        Intent intent = new Intent(context, PdfPagesArchivingService.class);
        intent.setAction(ACTION_STOP_DOWNLOADING_PDF_FILES);
        // Raised here, before the stop intent is delivered, because that intent queues behind the
        // running job; the worker sees the flag at its next page check.
        sDidDownloadCanceled = true;
        context.startService(intent);
    }


    /**
     * Runs on the main thread before the intent is queued, which lets a stop act during
     * onHandleIntent. super still queues the stop intent, and onHandleIntent then only clears a
     * cancel flag that no job consumed.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        L.d(TAG, "onStartCommand");
        if (intent != null) {
            switch (intent.getAction()) {
                case ACTION_STOP_DOWNLOADING_PDF_FILES:
                    // startingAction is null if no job has been started in this process; the empty
                    // string then matches no case, and the stop only gets queued.
                    switch (startingAction == null ? "" : startingAction) {
                        case ACTION_COPY_TODAY_PDF_PAGES_TO_ARCHIVE:
                            stopCopying();
                            break;
                        case ACTION_DOWNLOAD_ALL_PDF_FILES:
                            stopDownload();
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void stopCopying() {
        // Cancel copy to archive folder
        sDidDownloadCanceled = true;
    }

    private void stopDownload() {
        if (mStopDownloadRunnable == null) {
            mStopDownloadRunnable = new Runnable() {
                @Override
                public void run() {
                    // cancel thread pool threads
                    if (mThreadPool != null) {
                        // shutdownNow interrupts running PageDownloader tasks and drops queued
                        // ones; awaitTermination then blocks this helper thread until those tasks
                        // end, with no practical time limit.
                        mThreadPool.shutdownNow();
                        try {
                            mThreadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // if getting pdf pages from server - cancel it as well
                    if (mPdfPagesFuture != null && !mPdfPagesFuture.isCancelled()) {
                        // Interrupts the page-list fetch; the worker blocked in get() then
                        // receives CancellationException and clears its flags.
                        mPdfPagesFuture.cancel(true);
                    }
                    if (mPdfPages != null) {
                        // Removes whatever pages were written before the stop.
                        mPdfPages.deleteFiles();
                    }
                    if (sArchivingRequestListener != null) {
                        sArchivingRequestListener.onDownloadStopped();
                    }
                }
            };
        }
        // The cleanup runs on its own thread because awaitTermination may block for as long as the
        // tasks take, and onStartCommand runs on the main thread.
        mStopDownloadThread = new Thread(mStopDownloadRunnable);
        mStopDownloadThread.start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.methodFlow(TAG, "onHandleIntent ");
        if (intent != null) {
            final String action = intent.getAction();
            // Only download intents carry a date; for the other actions this is null.
            String date = intent.getStringExtra(DATE_TO_DOWNLOAD);
            switch (action) {
                case ACTION_DOWNLOAD_ALL_PDF_FILES:
                    try {
                        sArchivingRequestListener.onDownloadStarted();
                        // The page list is fetched through a Future so that stopDownload can
                        // cancel it; get() blocks this worker thread until the fetch completes.
                        mPdfPagesFuture = Executors.newSingleThreadExecutor().submit(DataManager
                                .getPdfPagesCallable(date));
                        mPdfPages = mPdfPagesFuture.get();
                        mDestinationFolder = mPdfPages.getFolder();
                        // Files left from an earlier attempt are deleted so the folder holds only
                        // this download.
                        if (mDestinationFolder.listFiles().length != 0) {
                            mPdfPages.deleteFiles();
                        }
                        downloadAllPdfFiles(mPdfPages);
                    } catch (InterruptedException e) {
                        L.e(TAG, " InterruptedException : " + e.getMessage());
                        mPdfPagesFuture.cancel(true);
                        sArchivingRequestListener.onError();
                    } catch (ExecutionException e) {
                        L.e(TAG, " ExecutionException : " + e.getMessage());
                        e.printStackTrace();
                        sArchivingRequestListener.onError();
                    } catch (CancellationException e) {
                        L.e(TAG, "future task to get pdf pages from server cancelled. ");
                        // A cancelled fetch means a stop already ran, and the stop thread has
                        // notified the listener. Both flags are cleared so the next job does not
                        // start out cancelled or failed.
                        sDidDownloadCanceled = false;
                        mIsErrorOccurredOnDownloadProcess = false;
                    }

                    break;
                case ACTION_COPY_TODAY_PDF_PAGES_TO_ARCHIVE:
                    sArchivingRequestListener.onDownloadStarted();
                    copyTodayPdfPagesToArchive();
                    break;
                case ACTION_STOP_DOWNLOADING_PDF_FILES:
                    // Any job running when the stop was requested has ended by now.
                    sDidDownloadCanceled = false;
                    break;
            }
        }
    }

    private void copyTodayPdfPagesToArchive() {
        // get today's pdf pages from Shared Prefs
        PDFPages todayPdfPages = SharedPreferenceWrapper.getTodayPdfPages();
        // The flag is cleared before getFolder is called, so the folder used below is the one this
        // object reports once it is no longer marked as today's paper.
        todayPdfPages.setIsTodayNewsPaper(false);
        File oldFolder = todayPdfPages.getFolder();
        if (oldFolder.listFiles().length != 0) {
            todayPdfPages.deleteFiles();
        }

        int pagesCount = todayPdfPages.getPagesCount();
        List<Section> sections = todayPdfPages.getSections();
        mPdfPagesCount = pagesCount;
        mDownloadCounter = 0;
        // Stays true only if every page copies without an exception and no cancel is seen.
        boolean didFinishedSuccessfully = true;

        // for each pdf page copy files to folder
        sections_loop:
        for (int j = 0; j < sections.size(); j++) {
            Section section = sections.get(j);
            List<Page> pages = section.getPages();
            for (int k = 0; k < pages.size(); k++) {
                Page page = pages.get(k);

                // Checked before each page, so a stop takes effect between copies; a copy already
                // under way finishes first.
                if (sDidDownloadCanceled) {
                    didFinishedSuccessfully = false;
                    break sections_loop;
                }

                try {
                    copyPageToArchiveFolder(page, oldFolder);
                    // Reuses the download progress callback, so the listener sees copy progress
                    // the same way as download progress.
                    onPageDownloaded(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    didFinishedSuccessfully = false;
                    break sections_loop;
                }
            }
        }

        // A cancel seen here discards the result even if every page was copied. The files are
        // deleted and the flag is cleared so the next job is not cancelled at once.
        if (sDidDownloadCanceled) {
            todayPdfPages.deleteFiles();
            sDidDownloadCanceled = false;
            sArchivingRequestListener.onDownloadStopped();
        } else if (didFinishedSuccessfully) {
            TrackerUtil.sendDownloadCompleteEvent(this,
                    DateFormatUtil.getInstance().formatServerDateForAnalytics(todayPdfPages
                            .getDate()));
            // The pages are archived before the listener is told, so a listener reading the
            // archive already finds them.
            PdfPagesArchiveManager.getInstance().addPdfPagesToArchive(todayPdfPages);
            if (sArchivingRequestListener != null) {
                sArchivingRequestListener.onDownloadSucceeded(todayPdfPages);
            }
        } else {
            todayPdfPages.deleteFiles();
            sArchivingRequestListener.onError();
        }
    }

    /**
     * The image is always copied and the page is repointed to the copy; the PDF is copied only
     * when isShowImage is false. Example: an image at /x/p1.jpg copied to folder F leaves the
     * page's image path as F/p1.jpg.
     */
    private void copyPageToArchiveFolder(Page page, File destinationFolder) throws IOException {
        File imageFile = new File(page.getImageFilePath());
        File destImageFile = new File(destinationFolder, imageFile.getName());
        copy(imageFile, destImageFile);
        page.setImageFilePath(destImageFile.getAbsolutePath());
        if (!page.isShowImage()) {
            File originalPdfFile = new File(page.getPdfFilePath());
            File destPdfFile = new File(destinationFolder, originalPdfFile.getName());
            copy(originalPdfFile, destPdfFile);
            page.setPdfFilePath(destPdfFile.getAbsolutePath());
        }
    }

    /**
     * Copies in 1 KB chunks until read signals end of stream; FileOutputStream truncates dst if it
     * already exists.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    private void downloadAllPdfFiles(PDFPages pdfPages) {
        long startTime = System.currentTimeMillis();
        mPdfPagesCount = pdfPages.getPagesCount();

        List<Section> sections;
        sections = pdfPages.getSections();
        // Runs ten downloads at once. The pool is kept in a field so stopDownload can shut it down
        // from its own thread.
        mThreadPool = Executors.newFixedThreadPool(10);
        for (int j = 0; j < sections.size(); j++) {
            Section section = sections.get(j);
            List<Page> pages = section.getPages();
            for (int k = 0; k < pages.size(); k++) {
                Page page = pages.get(k);
                // Checked while tasks are being queued. Returning here skips the drain and the
                // result handling; tasks already queued are ended by the stop thread's
                // shutdownNow.
                if (sDidDownloadCanceled) {
                    sDidDownloadCanceled = false;
                    return;
                }
                PageDownloader pageDownloader = new PageDownloader(this,
                        mDestinationFolder, page, mPdfPages.getPagesCount());
                mThreadPool.execute(pageDownloader);
            }
        }
        // shutdown lets queued tasks finish but accepts no new ones; awaitTermination then waits
        // for them with no practical limit.
        mThreadPool.shutdown();
        try {
            mThreadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mDownloadCounter = 0;

        // Precedence is cancel, then error, then success. On cancel, the stop thread has already
        // deleted the files and notified the listener.
        if (sDidDownloadCanceled) {
            sDidDownloadCanceled = false;
            mIsErrorOccurredOnDownloadProcess = false;
        } else if (mIsErrorOccurredOnDownloadProcess) {
            L.e(TAG, "finished download with errors ! ");
            if (sArchivingRequestListener != null) {
                // A partial download is discarded and reported as an error.
                pdfPages.deleteFiles();
                sArchivingRequestListener.onError();
            }
        } else {
            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            L.d(TAG, "finished download successfully ! " + "time took - " + seconds);
            PdfPagesArchiveManager.getInstance().addPdfPagesToArchive(pdfPages);
            // Cleared so that a later stop does not delete files that are now archived.
            mPdfPages = null;
            if (sArchivingRequestListener != null) {
                sArchivingRequestListener.onDownloadSucceeded(pdfPages);
            }
        }
        mIsErrorOccurredOnDownloadProcess = false;
    }

    @Override
    public void onPageDownloaded(Page downloadedPage) {
        // Counts finished pages and reports that count against the job total; for example, the
        // third of twelve pages reports (3, 12).
        mDownloadCounter++;
        sArchivingRequestListener.onReportProgress(mDownloadCounter, mPdfPagesCount);
    }

    @Override
    public void onPageFailed(Page page, Context context) {
        L.e(TAG, "onPageFailed");
        // Only flags the run; the other pages keep downloading, and the whole set is discarded
        // once the pool drains.
        mIsErrorOccurredOnDownloadProcess = true;
    }


    /**
     * Every method has an empty default, so callers override only the events they need.
     */
    public static abstract class ArchivingRequestListener {

        public void onReportProgress(int downloadCount, int pdfPagesNumber) {
        }

        public void onDownloadStarted() {
        }

        public void onDownloadSucceeded(PDFPages pdfPages) {
        }

        public void onDownloadStopped() {
        }

        public void onError() {
        }
    }
}
