/*
 * Runs a single archive request for one older paper: a caller gets the shared instance, sets the
 * date with requestToArchive and the RequestListener with listener, then calls start. start turns
 * the request down when free space is low or the archive already holds ten papers. Otherwise it
 * either copies today's downloaded pages or asks PdfPagesArchivingService to download that date,
 * passing every service callback to the listener on the UI thread. Each finishing outcome goes
 * through clearRequest, which drops the shared instance so the next getInstance returns a fresh,
 * idle manager.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.PdfPagesArchivingService;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.Preconditions;
import com.ralvania.android.utils.SharedPreferenceWrapper;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class OldPaperArchiveRequestManager {

    private static final String TAG = "OldPaperArchiveRequestManager";

    /**
     * Must be set through listener before start or stopDownloadRequestByUser, since both call it
     * without a null check.
     */
    private RequestListener mRequestListener;

    private static OldPaperArchiveRequestManager sInstance;
    public static OldPaperArchiveRequestManager getInstance(){
        // Created lazily, and after clearRequest nulls the field the next call builds a new
        // instance with both flags false.
        if (sInstance == null){
            sInstance = new OldPaperArchiveRequestManager();
        }
        return sInstance;
    }

    private boolean mIsDuringRequest = false;
    private boolean mIsStopping = false;
    private String mDate;

    OldPaperArchiveRequestManager requestToArchive(String date) {
        // Only one request can be pending per instance, and clearRequest clears the flag when the
        // request ends or is turned down.
        if (mIsDuringRequest){
            throw new RuntimeException("Can't download more than one at a time.");
        }
        this.mDate = date;
        mIsDuringRequest = true;
        return this;
    }

    public OldPaperArchiveRequestManager listener(RequestListener requestListener){
        this.mRequestListener = requestListener;
        return this;
    }

    public void start(@NonNull final Activity activity){
        Preconditions.checkNotNull(activity);

        // Require at least 250 MB of free space before archiving
        final long availableMegaBytes = DeviceUtil.getAvailableMegaBytes();
        if(availableMegaBytes < 250L){
            mRequestListener.onNotEnoughMemory();
            clearRequest();
            return;
        }

        final int pagesArchived = PdfPagesArchiveManager.getInstance().getSize();
        if(pagesArchived >= 10){
            mRequestListener.onTooMuchOldPapers();
            clearRequest();
            return;
        }

        final PdfPagesArchivingService.ArchivingRequestListener archivingRequestListener = new PdfPagesArchivingService.ArchivingRequestListener() {
            @Override
            public void onDownloadStarted() {
                // Each callback goes through runOnUiThread, which runs it at once when already on
                // the UI thread and queues it otherwise, so the listener is always called on the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRequestListener.onDownloadStarted();
                    }
                });
            }

            @Override
            public void onReportProgress(int filesDownloaded, final int total) {
                // Gives a whole percent rounded up, e.g. 3 of 7 files is 42.86 and is reported as
                // 43, so any progress above zero shows as at least 1.
                double percentage = (double)filesDownloaded / (double)total * 100;
                final int percentageForUI = (int) Math.ceil(percentage);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRequestListener.onReportProgress(percentageForUI);
                    }
                });
            }

            @Override
            public void onDownloadSucceeded(final PDFPages pdfPages) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // State is cleared before the listener is told, so a listener that starts
                        // another request at once gets a fresh instance.
                        clearRequest();
                        mRequestListener.onDownloadSucceeded(pdfPages);
                    }
                });
            }

            @Override
            public void onError() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearRequest();
                        mRequestListener.onDownloadError();
                    }
                });
            }

            @Override
            public void onDownloadStopped() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsStopping = false;
                        clearRequest();
                        mRequestListener.onDownloadStopped();
                    }
                });
            }
        };


        // Reusing today's pages avoids a download when the requested date matches today's paper
        // and all of its files are present.
        if(shouldCopyTodayPdfPages()){
            startCopyingTodayPdfPagesToArchive(activity, archivingRequestListener);
        } else {
            startDownload(activity, archivingRequestListener);
        }


    }

    private boolean shouldCopyTodayPdfPages() {
        PDFPages todayPdfPages = SharedPreferenceWrapper.getTodayPdfPages();
        String formattedDateInsideTodayPdfPages = formatDateToDownload(todayPdfPages.getDate());
        // mDate must be in the slash form that formatDateToDownload produces, or this comparison
        // never matches.
        return mDate.equals(formattedDateInsideTodayPdfPages) && todayPdfPages.isAllFilesExistsInFolder();
    }

    public String formatDateToDownload(String pdfPagesDateToServer) {
        DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("iw"));
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over into the next year.
        serverFormat.setLenient(false);
        DateFormat userFriendlyFormat = new SimpleDateFormat("yyyy/MM/dd", new Locale("iw"));
        userFriendlyFormat.setLenient(false);
        try {
            Date date = serverFormat.parse(pdfPagesDateToServer);
            return userFriendlyFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Fabric.getLogger().i("crash", "error parsing date  : " + pdfPagesDateToServer);
            // A date that cannot be parsed is logged and yields an empty string.
            return "";
        }
    }

    private void startCopyingTodayPdfPagesToArchive(Activity activity, PdfPagesArchivingService.ArchivingRequestListener archivingRequestListener) {
        PdfPagesArchivingService.copyTodayPdfPagesToArchive(activity, archivingRequestListener);
    }

    private void startDownload(Activity activity, PdfPagesArchivingService.ArchivingRequestListener archivingRequestListener) {
        PdfPagesArchivingService.downloadAllFiles(activity, mDate, archivingRequestListener);
    }

    void stopDownloadRequestByUser(Activity activity) {
        // Stopping when no request is in progress is only logged, not thrown.
        if(!mIsDuringRequest){
            Crashlytics.logException(new Throwable("cant stop download that havent started yet. returning"));
            return;
        }
        // The flag stays true until the service's onDownloadStopped callback runs clearRequest,
        // and isStopping lets the UI show this in-between state.
        mIsStopping = true;
        mRequestListener.onDownloadStoppingStarted();
        PdfPagesArchivingService.stopDownloadingFiles(activity);
    }

    private void clearRequest(){
        // Dropping the singleton, not only the flags, makes the next getInstance build a new
        // manager, while callbacks already posted still use this object's listener.
        sInstance = null;
        mIsDuringRequest = false;
        mIsStopping = false;
    }

    boolean isDownloading() {
        return mIsDuringRequest;
    }

    boolean isStopping() {
        return mIsStopping;
    }

    interface RequestListener {

        void onNotEnoughMemory();

        void onTooMuchOldPapers();

        void onDownloadStoppingStarted();

        void onDownloadStarted();

        void onReportProgress(int downloadProgress);

        void onDownloadSucceeded(PDFPages pdfPages);

        void onDownloadStopped();

        void onDownloadError();

    }


}
