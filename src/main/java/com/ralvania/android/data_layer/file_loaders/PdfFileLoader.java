/*
 * Downloads a page's PDF into the destination folder and stores its absolute path on the page once
 * the whole body is written. Before each attempt, run() fixes the target path and a name prefix on
 * first use, then deletes every existing file in the folder whose path contains that prefix, which
 * removes earlier copies or a partial file from a failed attempt. I/O failures retry by calling
 * run() again while a service is set, the device is online and the attempt counter, shared across
 * the recursion, is below Constants.Downloads.MAX_RETRIES. Other failures only set the error flag
 * that callers read afterwards.
 */
package com.ralvania.android.data_layer.file_loaders;

import android.app.Service;

import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.utils.Constants;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import okhttp3.ResponseBody;

import retrofit2.Call;

class PdfFileLoader  implements Runnable {
    public static final String TAG = "PdfFileLoader";

    private Service mService = null;
    private File mDestinationFolder;
    private String mFilePath = null;
    private String mFileName = null;
    private Page mPage;
    private int mTotalPages;
    /**
     * Counts retries already made; since it is never reset, one loader allows at most MAX_RETRIES
     * extra calls of run().
     */
    private int mAttempts = 0;
    private boolean mIsErrorOccurredDuringDownloadProgress = false;

    PdfFileLoader(Service service, File destinationFolder, Page page, int totalPages) {
        mService = service;
        mDestinationFolder = destinationFolder;
        mPage = page;
        mTotalPages = totalPages;
    }

    @Override
    public void run() {
        //call the network call and get the reponse
        Call<ResponseBody> call = RetrofitClient.getCallsInstance().getFile(mPage.getPdfFileUrl());
        String pdfLink = mPage.getPdfFileUrl();
        L.i(TAG, "the pdf link is " + pdfLink);
        // Order matters: the name prefix is cut from the path, and removal needs the prefix.
        initFilePath();
        initFileName();
        removeOldFile();

        File file = new File(mFilePath);

        ResponseBody response = null;
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream;

        try {
            response = call.execute().body();
            // A null body sets the error flag and returns without setting the PDF path. The outer
            // finally still runs.
            if( response == null){
                L.i("Service Error Body is null! Link " + pdfLink);
                mIsErrorOccurredDuringDownloadProgress = true;
                return;
            }
            inputStream = response.byteStream();
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                byte data[] = new byte[Constants.Downloads.BYTES];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    bufferedOutputStream.write(data, 0, count);
                }
                L.i("Pdf file download success: " + file.getAbsolutePath() + " mCounter " + mPage.getPageNum() + " from " + mTotalPages);
                mPage.setPdfFilePath(file.getAbsolutePath());
            } catch (InterruptedIOException iioe) {
                // Cancelling the Retrofit call aborts its underlying HTTP request before the error
                // is recorded.
                call.cancel();
                L.d(TAG, "InterruptedIOException: " + iioe.getMessage());
                mIsErrorOccurredDuringDownloadProgress = true;
            } catch (FileNotFoundException fnfe) {
                L.e("Service Error while writing file! Exception: " + fnfe.getMessage() + ", stop task");
                mIsErrorOccurredDuringDownloadProgress = true;
            } catch (IOException e) {
                L.e("Service Error while writing file! Exception: " + e.getMessage());
                // The retry test matches the outer catch, so a failure while copying retries the
                // same way as one during execute().
                if( mService != null && DeviceUtil.isOnline() && mAttempts < Constants.Downloads.MAX_RETRIES) {
                    L.e(TAG, "Download Error message: " + e.getMessage()+ " page num " + mPage.getPageNum()+ " retrying " + mAttempts+ " time");
                    mAttempts++;
                    // The nested run() reuses the cached path and prefix, deletes the partial file
                    // and downloads again; this frame's finally closes its own streams after it
                    // returns.
                    run();
                }else{
                    mIsErrorOccurredDuringDownloadProgress = true;
                    L.i("Service Error Stop task!! Attempted = 0, Section: " + mPage.getSectionNum() +", page " + mPage.getPageNum() + ", mCounter " + mPage.getPageNum() +", form " + mTotalPages);
                }
            }finally {

                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    inputStream.close();
                    response.close();
                } catch (IOException e) {
                    L.e(TAG, "IO exception when closing streams: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (InterruptedIOException iioe) {
            L.d(TAG, "InterruptedIOException: " + iioe.getMessage());
            call.cancel();
            mIsErrorOccurredDuringDownloadProgress = true;
        } catch (IOException e) {
            L.e(TAG, "IO exception when running. msg: " + e.getMessage());
            e.printStackTrace();
            if( mService != null && DeviceUtil.isOnline() && mAttempts < Constants.Downloads.MAX_RETRIES) {
                L.e(TAG, "Download Error message: " + e.getMessage()+ " page num " + mPage.getPageNum()+ " retrying " + mAttempts+ " time");
                mAttempts++;
                run();
            }else
                mIsErrorOccurredDuringDownloadProgress = true;

        } finally {
            // Covers cases where the inner finally never ran, such as the FileOutputStream
            // constructor throwing after the body was obtained.
            if (response != null) {
                response.close();
            }
        }
    }

    private void removeOldFile() {
        // Each guard simply skips cleanup; a null listFiles() result, which that API returns on an
        // I/O error, is logged.
        if (null == mFileName)
            return;
        if (null == mDestinationFolder)
            return;
        if (!mDestinationFolder.isDirectory())
            return;

        File[] files = mDestinationFolder.listFiles();

        if (null == files) {
            L.e("removeOldFile() - files[] is null");
            return;
        }

        for (File file : files) {
            String filePath = file.getAbsolutePath();

            // Matching is a substring test on the full absolute path, so any file whose path
            // contains the prefix anywhere is deleted.
            if (filePath.contains(mFileName)) {
                if (file.delete())
                    L.i(TAG, "file deleted path - " + filePath);
                else {
                   L.e(TAG, "error when deleting file path - " + filePath);
                }
            }
        }
    }

    private void initFileName() {
        if (null != mFileName)
            return;
        int startPos = mFilePath.lastIndexOf("/");
        int endPos = mFilePath.lastIndexOf("_");

        // Keeps the part after the last slash up to and including the last underscore: for
        // /d/A3_v2.pdf, lastIndexOf gives 2 and 5, so the prefix is A3_.
        mFileName = mFilePath.substring(startPos + 1, endPos + 1);
    }

    private void initFilePath() {
        if (null != mFilePath)
            return;
        mFilePath = FileHelper.getInstance().createPdfFilePath(mDestinationFolder.getAbsolutePath(),
                mPage, mPage.getPageNum(), mPage.getSectionNum());
    }

    /**
     * This is true after an interruption, a missing file, a null body, or exhausted retries.
     */
    boolean isErrorOccurredDuringDownloadProgress() {
        return mIsErrorOccurredDuringDownloadProgress;
    }
}
