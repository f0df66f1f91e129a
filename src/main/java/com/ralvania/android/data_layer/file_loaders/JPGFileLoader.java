/*
 * Downloads one page's image over Retrofit into a file in a destination folder, running
 * synchronously on whatever thread calls run(). The constructor fixes the file name from the
 * page's fields. run() streams the response body to that file and, only after the whole body is
 * copied, stores the absolute path back on the page. Failures are not thrown; they are recorded in
 * a flag that callers read after run() returns.
 */
package com.ralvania.android.data_layer.file_loaders;

import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.utils.Constants;
import com.ralvania.android.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import okhttp3.ResponseBody;

import retrofit2.Call;

class JPGFileLoader implements Runnable {

    private static final String TAG = "JPGFileLoader";
    private final File mDestinationFolder;
    private Page mPage;

    private final String mFileName;
    private boolean mIsErrorOccurredDuringDownloadProgress = false;

    JPGFileLoader(File destinationFolder, Page page) {
        mDestinationFolder = destinationFolder;
        mPage = page;
        mFileName = generateJPGFileName();
    }

    /**
     * Joins section name, page number, section number and version. For example, section A, page 3,
     * section 2 and version 5 give A3_2_v5.jpg, so the same page fields always map to the same
     * name and a rerun overwrites the earlier file.
     */
    private String generateJPGFileName() {
        StringBuilder builder = new StringBuilder();
        builder.append(mPage.getSectionName()).append(mPage.getPageNum()).append("_").append(mPage.getSectionNum())
                .append("_v").append(mPage.getVersion()).append(".jpg");
        return builder.toString();
    }

    @Override
    public void run() {
        Call<ResponseBody> call = RetrofitClient.getCallsInstance().getFile(mPage.getImageUrl());
        File file = new File(mDestinationFolder, mFileName);
        BufferedOutputStream bufferedOutputStream = null;
        ResponseBody response = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            response = call.execute().body();
            // A null body is turned into an IOException so it reaches the error branch below.
            if (response == null) {
                throw new IOException("Empty response body");
            }
            inputStream = response.byteStream();
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            byte[] data = new byte[Constants.Downloads.BYTES];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                bufferedOutputStream.write(data, 0, count);
            }
            mPage.setImageFilePath(file.getAbsolutePath());
        } catch (InterruptedIOException iioe) {
            L.d(TAG, "InterruptedIOException: " + iioe.getMessage());
            // SocketTimeoutException is also an InterruptedIOException, so it is recorded as an
            // error; only when the thread's interrupt flag is set is the case left out of the
            // error flag.
            if (!Thread.currentThread().isInterrupted()) {
                mIsErrorOccurredDuringDownloadProgress = true;
            }
        } catch (IOException ioe) {
            mIsErrorOccurredDuringDownloadProgress = true;
            ioe.printStackTrace();
        } finally {
            // Close failures are only printed and do not change the error flag.
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is true only after run() hit an IOException other than a thread interrupt, so read it after run()
     * returns.
     */
    boolean isErrorOccurredDuringDownloadProgress() {
        return mIsErrorOccurredDuringDownloadProgress;
    }
}
