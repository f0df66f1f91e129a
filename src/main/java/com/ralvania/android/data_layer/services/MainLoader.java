/*
 * Downloads the day's newspaper PDF pages in the background and reports progress to whatever
 * activity is in front. onStartCommand allows one run at a time through mIsServiceRunning. On its
 * own thread it fetches the page data, at most once per ten minutes unless forced, and checks that
 * the data is usable. It then compares the saved version, the saved date and the files on disk to
 * decide whether to download. If so, it clears today's folder and fetches every page for
 * subscribers, or only the first page for everyone else. Each finished page lands in
 * onPageDownloaded, which fills mAddressList and posts updates onto the activity's UI thread. The
 * fields are shared by the worker thread, the download pool threads and bound clients.
 */
package com.ralvania.android.data_layer.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;

import com.crashlytics.android.Crashlytics;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.file_loaders.PageDownloader;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Section;
import com.ralvania.android.data_layer.services.interfaces.IDownloadFinished;
import com.ralvania.android.data_layer.services.interfaces.IServiceDelegate;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.AppRightUtils;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The actual work runs on the thread started in onStartCommand, not in onHandleWork, whose body is
 * empty.
 */
public class MainLoader extends JobIntentService implements PageDownloader.PageDownloaderListener {

    private static final String TAG = "MainLoader";

    /**
     * Returns the live service instance, so bound clients in the same process can call
     * isInDownloadProcess, getAddressList or getFirstPage directly.
     */
    public class MainLoaderBinder extends Binder {
        public MainLoader getService() {
            return MainLoader.this;
        }
    }

    /**
     * Boolean intent extra: when true, the page data is refetched even inside the ten-minute
     * window, and pages are downloaded even if the version, date and files are unchanged.
     */
    public static final String FORCE_UPDATE = "force_update";

    /* Binder handed to bound clients */
    private MainLoaderBinder mBinder = new MainLoaderBinder();

    /**
     * Holds one slot per page, filled with nulls by updateAddressList and then set as pages
     * arrive; the same list object is given to the activity and returned by getAddressList.
     */
    private List<Page> mAddressList = new ArrayList<>();
    private PDFPages mPdfPages; // holds the server parsed data
    /**
     * Time of the last successful fetch; it stays 0 until then and is not updated when a fetch
     * fails.
     */
    private long mLasUpdateForJsonPdfPages = 0;
    /* Time we will wait between checking if we need to get new pdf pages */
    private static final long INTERVAL_FOR_UPDATING_PDF_PAGES_IN_MILLIS = 10 * 60 * 1000; // updates every 10 min

    /**
     * Starts at -1, then holds the fetched page count, or 1 in first-page-only mode. It is both
     * the total reported to the UI and the base for the slot index in onPageDownloaded.
     */
    private volatile int mTotalPages = -1;
    /**
     * Counts down once per downloaded page; reaching zero triggers the end-of-download bookkeeping
     * in onPageDownloaded.
     */
    private int mTotalToLoad;

    private long mLoadingStart;

    /**
     * Set in onStartCommand and cleared in stopService; it is volatile because bound clients read
     * it from other threads.
     */
    private volatile boolean mIsServiceRunning = false;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onCreate() {
        L.i(TAG, "onCreate");
        super.onCreate();
    }


    // when this service is started
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.methodFlow(TAG, "onStartCommand startId = " + startId);
        final boolean forceUpdate;
        // A null intent is treated as a non-forced start.
        if (intent == null) {
            L.e(TAG, "on start intent is null");
            forceUpdate = false;
        } else {
            forceUpdate = intent.getBooleanExtra(FORCE_UPDATE, false);
            if (forceUpdate) {
                L.d(TAG, "started with force update");

            }
        }

        /* we don't want to run more than one instance */
        if (mIsServiceRunning) {
            L.i(TAG, "MainLoader Stopping an additional run!");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // So we don't run more than one instance
        mIsServiceRunning = true;
        // The fetch and the downloads block, so they run on a plain thread and onStartCommand
        // returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updatePdfPagesIfNeeded(forceUpdate);

                boolean pdfPagesValid = isPdfPagesValid();
                boolean pdfNeedToBeUpdated = isPDFNeedsToBeUpdated();
                // The run goes on only if the data is valid and either the start is forced or
                // isPDFNeedsToBeUpdated sees a change. Example: valid data, not forced, same
                // version, date and files means stop without downloading.
                boolean shouldContinueUpdate = !forceUpdate && !pdfNeedToBeUpdated;

                if (!pdfPagesValid || shouldContinueUpdate) {
                    L.i(TAG, "MainLoader did not update data.");
                    stopService();
                    return;
                }

                L.i(TAG, "MainLoader loading new data!");
                // The links are updated before prepareForDownload saves the page data.
                updatePdfPagesLinks(mPdfPages);
                prepareForDownload();

                // Both branches start from the emptied folder and the null-filled address list
                // prepared above.
                if (UserAccountHelper.isUserSubscribed())
                    downloadAllPDFs();
                else
                    downloadFirstPdfPageOnly();
            }

            // The order matters. The list must be sized to the page count before any
            // onPageDownloaded call sets a slot by index, and the activity receives it while it is
            // still all nulls.
            private void prepareForDownload() {
                SharedPreferenceWrapper.saveTodayPdfPages(mPdfPages);
                SharedPreferenceWrapper.save("should update", true);
                FileHelper.getInstance().deleteTodayFolderContent();
                updateAddressList();
                notifyOnDownloadStarted();
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }


    private void updatePdfPagesLinks(PDFPages pdfPages) {
        DataManager.updatePdfPagesLinks(pdfPages);
    }

    private void updatePdfPagesIfNeeded(boolean forceUpdate) {
        // True when fewer than ten minutes have passed since the last fetch. Example: a fetch 4
        // minutes ago gives 240000 < 600000, so existing data is reused unless the start is
        // forced.
        boolean enoughTimePassed = System.currentTimeMillis() - mLasUpdateForJsonPdfPages < INTERVAL_FOR_UPDATING_PDF_PAGES_IN_MILLIS;
        if (mPdfPages != null && enoughTimePassed && !forceUpdate) {
            L.i(TAG, "not updating json pdf pages. interval time from last update did not passed.");
            return;
        }
        try {
            // The single-thread executor runs the fetch, but get() blocks this worker thread until
            // the result arrives. On an interrupt or execution failure, mPdfPages keeps its
            // previous value and the timestamp is left alone, so the next run tries again.
            ExecutorService pdfPageDataExecutor = Executors.newSingleThreadExecutor();
            Future<PDFPages> pdfPagesFuture = pdfPageDataExecutor.submit(DataManager.getPdfPagesCallable());
            mPdfPages = pdfPagesFuture.get();

            pdfPageDataExecutor.shutdown();
            mTotalPages = mPdfPages.getPagesCount();

            mLasUpdateForJsonPdfPages = System.currentTimeMillis();
            L.d(TAG, "updated jsonPdfPages time in millis - " + mLasUpdateForJsonPdfPages);
        } catch (InterruptedException | ExecutionException e) {
            L.e(TAG, "can't get json with pdf!! error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * this method checks if everything is fine with the server pdfPages data.
     */
    private boolean isPdfPagesValid() {
        // Valid means non-null data with a non-empty section list that has no null entry; the
        // pages inside each section are not checked here.
        if (mPdfPages == null) {
            L.i(TAG, "isPDFNeedsToBeUpdated mPdfPages = null");
            return false;
        } else {
            List<Section> sections = mPdfPages.getSections();
            if (sections == null || sections.isEmpty()) {
                L.i(TAG, "isPDFNeedsToBeUpdated getSections() == null  or  getSections().isEmpty");
                return false;
            } else {
                for (Section section : sections) {
                    if (section == null)
                        return false;
                }
            }
        }
        return true;
    }

    private boolean isPDFNeedsToBeUpdated() {
        L.methodFlow(TAG, "isPDFNeedsToBeUpdated");

        try {
            // Only the first section's version and name are compared. Any exception in this block,
            // such as empty sections or a null version, counts as needing an update.
            Section section = mPdfPages.getSections().get(0);
            /* getting new PDF pages version for later comparison  */
            String newPdfVersion = section.getVersion();

            /* getting current version of last downloaded PDFs  */
            String savedVersion = SharedPrefsUtil.getInstance().getPdfPagesVersion(this);
            L.i(TAG, "current version " + savedVersion + " new version = " + newPdfVersion);
            // A missing saved version, as on first launch, counts as a change.
            boolean versionNotChanged = savedVersion != null && newPdfVersion.equals(savedVersion); // else its the first launch and we need to download

            if (!versionNotChanged) {
                L.i(TAG, "isPDFNeedsToBeUpdated returned true");
                return true;
            }

            /* getting current date of last downloaded PDFs */
            String currentPdfDate = SharedPrefsUtil.getInstance().getCurrentPdfPagesDate(this);
            // The section name is the value compared with the saved date; downloadFirstPdfPageOnly
            // saves that same name as the date.
            String newMapDate = section.getName();
            boolean dateNotChanged = currentPdfDate != null && currentPdfDate.equals(newMapDate);

            if (!dateNotChanged) {
                return true;
            }

            // Even with the same version and date, any file missing from the folder forces a new
            // download.
            if (!mPdfPages.isAllFilesExistsInFolder()) {
                L.i(TAG, "isPDFNeedsToBeUpdated returned true");
                return true;
            }

            // When everything else matches, a subscriber whose folder holds exactly one daily
            // page, as first-page-only mode leaves it, still needs the full set.
            return UserAccountHelper.isUserSubscribed() && FileHelper.getInstance().getDailyPdfPagesCount() == 1;

        } catch (Exception e) {
            Crashlytics.log("section is null");
            return true;
        }
    }

    private void notifyOnDownloadFinished() {
        final Activity currentActivity = RalvaniaApp.getInstance().getCurrentActivity();
        // Only an activity implementing IDownloadFinished is told, and the call is posted to its
        // UI thread because this runs on a worker thread.
        if (currentActivity != null && currentActivity instanceof IDownloadFinished) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this cannot occur in another thread !!! works in UI Thread only !
                    L.d(TAG, "onDownloadFinished");
                    ((IDownloadFinished) currentActivity).onDownloadFinished(mPdfPages);
                }
            });
        }
    }

    /**
     * shutdown stops new submissions, then the wait lasts up to Integer.MAX_VALUE seconds for the
     * submitted downloads. An interrupt is only printed and ends the wait early.
     */
    private void awaitTermination(ExecutorService pdfDownloadExecutor) {
        pdfDownloadExecutor.shutdown();
        try {
            pdfDownloadExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void notifyOnDownloadStarted() {
        final Activity currentActivity = RalvaniaApp.getInstance().getCurrentActivity();
        // Only NewspaperActivityOnline receives the start event, along with the address list that
        // is still all nulls at this point.
        if (currentActivity != null && currentActivity instanceof NewspaperActivityOnline) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this cannot occur in another thread !!! works in UI Thread only !
                    ((NewspaperActivityOnline) currentActivity).onDownloadStarted(mAddressList);
                }
            });
        }
    }


    /**
     * submitting pdfPages for downloads.
     * the first pdf page download immediately, others download according to the proper thread pool.
     */
    private void downloadAllPDFs() {
        L.methodFlow(TAG, "downloadAllPDFs");
        File todayFolder = FileHelper.getInstance().getTodayFolder();
        if (!DeviceUtil.isOnline()) {
            L.e(TAG, "MainLoader not online, newspaper isn't available!");
            stopService();
            return;
        }

        L.i(TAG, "MainLoader todayFolder " + todayFolder);

        /* nothing to download without pdf pages data */
        if (mPdfPages == null) return;

        mTotalPages = mPdfPages.getPagesCount();
        mTotalToLoad = mTotalPages;
        mLoadingStart = System.currentTimeMillis();

        // Counts only pages actually submitted; pages without a PDF URL are skipped and not
        // counted.
        int pageIndex = 0;

        /* starting building executor goodies */
        ExecutorService pdfDownloadExecutor = Executors.newSingleThreadExecutor(); // for first pdf, download immediately
        // These are saved before the downloads finish. A later check still reruns the download if
        // isAllFilesExistsInFolder finds files missing.
        SharedPrefsUtil.getInstance().savePdfPagesVersion(this, mPdfPages.getVersion());
        SharedPrefsUtil.getInstance().savePdfPagesDate(this, mPdfPages.getDate());
        Section section;
        Page page;

        for (int sectionIndex = 0; sectionIndex < mPdfPages.getSections().size(); sectionIndex++) {
            section = mPdfPages.getSections().get(sectionIndex);
            for (int j = 0; j < section.getPages().size(); j++) {
                page = section.getPages().get(j);
                if (page.getPdfFileUrl() == null) continue;
                pdfDownloadExecutor.submit(new PageDownloader(this, todayFolder, page, mTotalPages));

                pageIndex++;
                if (pageIndex == 1) {
                    awaitTermination(pdfDownloadExecutor);
                    pdfDownloadExecutor = Executors.newFixedThreadPool(10);
                }
            }
        }

        // Waits for every pooled download before saving the page data and notifying.
        awaitTermination(pdfDownloadExecutor);
        SharedPreferenceWrapper.saveTodayPdfPages(mPdfPages);

        // If today's date is already archived, the archived copy is replaced by the refreshed
        // data.
        if (PdfPagesArchiveManager.getInstance().isDateContainedInArchive(mPdfPages.getDate()))
            updateTodayPdfPagesOnArchive();

        notifyOnDownloadFinished();
        stopService();
    }

    /**
     * update json pdf pages on archive if needed.
     */
    private void updateTodayPdfPagesOnArchive() {
        // Removes the old entry first so the copy does not duplicate it; the empty listener
        // ignores the result.
        PdfPagesArchiveManager.getInstance().removePdfPagesFromArchive(mPdfPages.getDate());
        PdfPagesArchivingService.copyTodayPdfPagesToArchive(this,
                new PdfPagesArchivingService.ArchivingRequestListener() {
                });
    }


    /**
     * we want to download only the first pdf page in case the user isn't subscribed.
     */
    private void downloadFirstPdfPageOnly() {
        L.methodFlow(TAG, "downloadFirstPdfPageOnly");
        File todayFolder = FileHelper.getInstance().getTodayFolder();
        if (!DeviceUtil.isOnline()) {
            L.e(TAG, "MainLoader not online, newspaper isn't available!");
            stopService();
            return;
        }

        /* nothing to download without pdf pages data */
        if (mPdfPages == null) return;

        // In this mode the counts are 1, so the UI sees a single page and the countdown ends after
        // one callback.
        mLoadingStart = System.currentTimeMillis();
        mTotalToLoad = 1;
        mTotalPages = 1;

        /* starting building executor goodies */
        int pageIndex = 0;
        // pageIndex 0 picks the first section, and the first page inside it is used. A null URL is
        // only logged, and the page is still submitted.
        Section section = mPdfPages.getSections().get(pageIndex);
        Page page = section.getPages().get(0);
        if (page.getPdfFileUrl() == null) {
            L.e(TAG, "pdf file is null");
        }
        // Saves the section's version and name, the same values isPDFNeedsToBeUpdated compares
        // against next time.
        SharedPrefsUtil.getInstance().savePdfPagesVersion(this, section.getVersion());
        SharedPrefsUtil.getInstance().savePdfPagesDate(this, section.getName());
        ExecutorService pdfDownloadExecutor = Executors.newSingleThreadExecutor(); // for first pdf, download immediately
        pdfDownloadExecutor.submit(new PageDownloader(this, todayFolder, page, mTotalPages));

        awaitTermination(pdfDownloadExecutor);
        SharedPreferenceWrapper.saveTodayPdfPages(mPdfPages);
        notifyOnDownloadFinished();
        stopService();
    }


    // called when we are done
    private void stopService() {
        // Announces the first page image if one exists on disk and lets an IServiceDelegate
        // activity react on its UI thread.
        L.methodFlow(TAG, "stopService time " + (System.currentTimeMillis() - mLoadingStart));
        String firstImageFilePath = FileHelper.getInstance().getTodayFirstPageJPGAddress();
        if (firstImageFilePath != null && !firstImageFilePath.isEmpty()) {
            updateFirstPageReady(firstImageFilePath);
        }

        final Activity activity = RalvaniaApp.getInstance().getCurrentActivity();
        if (activity != null && activity instanceof IServiceDelegate) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((IServiceDelegate) activity).stopService();
                }
            });
        }

        // Clearing the flag before stopSelf lets a later onStartCommand begin a fresh run.
        mIsServiceRunning = false;
        stopSelf();
    }


    /* Accessor to see if we are downloading pages */
    public boolean isInDownloadProcess() {
        // True from the accepted start until stopService runs.
        return mIsServiceRunning;
    }


    /* Accessor to see if the service has stopped */
    public boolean isServiceStopped() {
        L.methodFlow(TAG, "isServiceStopped");
        return !mIsServiceRunning;
    }


    /**
     * When a single page has been downloaded we call this method
     */
    @Override
    public void onPageDownloaded(Page page) {
        L.d(TAG, "onPageDownloaded, page.getPageNum = " + page.getPageNum());
        // Slots are counted from the end. With 12 pages, page number 0 goes into index 11 and page
        // number 11 into index 0. This relies on updateAddressList having made at least
        // mTotalPages slots.
        mAddressList.set((mTotalPages - page.getPageNum() - 1), page);

        // The first page is announced as soon as it lands, without waiting for the rest.
        if(page.isFirst()) {
            updateFirstPageReady(page.getImageFilePath());
        }

        updateDestinationActivity(page.getPdfFilePath(), page.getPageNum(), mTotalPages);

        // When the countdown reaches zero, the last viewed page is reset to 1 and saveToFileUPD is
        // called.
        mTotalToLoad--;
        if (mTotalToLoad == 0) {
            SharedPrefsUtil.getInstance().saveLastViewedPageNumber(this, 1);
            FileHelper.getInstance().saveToFileUPD();
        }
    }

    /**
     * The current activity is checked against this interface with instanceof to see whether it
     * wants the first page image path.
     */
    public interface OnFirstPageReadyListener {
        void onFirstPageReady(String firstImageFilePath);
    }

    private void updateFirstPageReady(final String firstImageFilePath) {
        final Activity currentActivity = RalvaniaApp.getInstance().getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof OnFirstPageReadyListener) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this cannot occur in another thread !!! works in UI Thread only !
                    ((OnFirstPageReadyListener) currentActivity).onFirstPageReady(firstImageFilePath);
                }
            });
        }
    }

    /**
     * when page download failed.
     */
    @Override
    public void onPageFailed(Page page, Context context) {
    }

    /**
     * Returns the live list that download callbacks write into, not a snapshot.
     */
    public List<Page> getAddressList() {
        return mAddressList;
    }

    /**
     * updating the addresses for pdf pages inside mAddressList
     */
    private void updateAddressList() {
        // Null placeholders let onPageDownloaded set pages by index in any arrival order.
        mAddressList.clear();
        for (int i = 0; i < mPdfPages.getPagesCount(); i++) {
            try {
                mAddressList.add(null);
            } catch (Exception e) {
                AppRightUtils.reportBug("mAddressList index error:: " + e.getMessage());
            }
        }
    }


    /**
     * update the UI Gallery thumbs by using this proxy method
     *
     * @param fileAbsolutePath path for image on external directory.
     * @param num              current page number that viewer will have to see.
     * @param size             total number of pages.
     */
    public void updateDestinationActivity(final String fileAbsolutePath, final int num, final int size) {
        // Called once per downloaded page from onPageDownloaded, so pool threads use it
        // concurrently; the activity callback runs on the UI thread.
        L.methodFlow(TAG, "updateDestinationActivity");
        final Activity activity = RalvaniaApp.getInstance().getCurrentActivity();
        if (activity != null && activity instanceof IDownloadFinished) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((IDownloadFinished) activity).onDownloadFinishedOnePage(fileAbsolutePath, num, size);
                }
            });
        }
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The work is done in onStartCommand
    }


    @Override
    public void onDestroy() {
        L.methodFlow(TAG, "onDestroy");
        super.onDestroy();
    }


    /**
     * Needs a completed fetch, because mPdfPages is null until then.
     */
    public Page getFirstPage() {
        return mPdfPages.getPage(0);
    }
}
