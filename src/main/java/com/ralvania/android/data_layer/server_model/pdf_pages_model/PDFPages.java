/*
 * Describes one paper as sections of pages parsed from JSON "sections"; version, date, page count
 * and the today flag are set by code after parsing. It gives flattened views of the pages, lookup
 * by page number, and a disk check that the paper's folder holds enough files. The folder comes
 * from FileHelper and depends on isTodayNewsPaper. Every method that walks mSections fails with a
 * NullPointerException if the sections were never set. getPage and getPagesArray depend on
 * mPagesCount matching the zero-based page numbers.
 */
package com.ralvania.android.data_layer.server_model.pdf_pages_model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFPages {
    private static final String TAG = PDFPages.class.getSimpleName();

    @SerializedName("sections")
    @Expose
    private List<Section> mSections;

    /**
     * Not annotated for Gson, so this field and the three below are set through their setters.
     */
    private String mVersion;

    private String mDate;

    private int mPagesCount;

    private boolean mIsTodayNewsPaper;

    public List<Section> getSections() {
        return mSections;
    }

    public void setSections(List<Section> mSections) {
        this.mSections = mSections;
    }

    public int getPagesCount() {
        return mPagesCount;
    }

    public void setPagesCount(int mPagesCount) {
        this.mPagesCount = mPagesCount;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Walks sections in order and then their pages in order, skipping pages whose local PDF path
     * is still null, so the list can be shorter than the page count.
     */
    public List<String> getPdfFilesPaths() {
        List<String> pdfFilesPaths = new ArrayList<>();
        for (int sectionNum = 0; sectionNum < mSections.size(); sectionNum++) {
            List<Page> pages = mSections.get(sectionNum).getPages();
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                String pdfFilePath = page.getPdfFilePath();
                if (pdfFilePath != null)
                    pdfFilesPaths.add(pdfFilePath);
            }
        }
        return pdfFilesPaths;
    }

    /**
     * Flattens every section into one list in section order and skips null entries.
     */
    public List<Page> getPages() {
        List<Page> pages = new ArrayList<>();
        for (int sectionNum = 0; sectionNum < mSections.size(); sectionNum++) {
            List<Page> sectionPages = mSections.get(sectionNum).getPages();
            for (int i = 0; i < sectionPages.size(); i++) {
                Page page = sectionPages.get(i);
                if (page != null)
                    pages.add(page);
            }
        }
        return pages;
    }


    /**
     * Deletes the paper's folder with the files directly inside it.
     */
    public void deleteFiles() {
        FileHelper.getInstance().deleteFolder(getFolder());
    }

    /**
     * Reports whether the folder already holds at least the expected number of files. If the
     * folder is missing, File.list returns null and the resulting NullPointerException is caught,
     * logged and reported as false.
     */
    public boolean isAllFilesExistsInFolder() {
        try {
            int countOfFilesInFolder = getFolder().list().length;
            int expectedFilesInFolderCount;

            // A user without a subscription who opens today's paper needs only 2 files; in every
            // other case the count comes from the page flags.
            if (!UserAccountHelper.isUserSubscribed() && isTodayNewsPaper())
                expectedFilesInFolderCount = 2;
            else
                expectedFilesInFolderCount = calculateNumberOfFilesExcepted();
            L.d(TAG, "countOfFilesInFolder = " + countOfFilesInFolder + " mPagesCount = " + mPagesCount + " isAllFilesExistsInFolder returns " + String.valueOf(countOfFilesInFolder == mPagesCount * 2));

            Log.i("pdfdebug", "countOfFilesInFolder : " + countOfFilesInFolder + " expectedFilesInFolderCount : " + expectedFilesInFolderCount);
            // Uses >= rather than equality, so extra files in the folder still count as complete.
            return countOfFilesInFolder >= expectedFilesInFolderCount;
        } catch (NullPointerException e) {
            Crashlytics.getInstance();
            Crashlytics.log("isAllFilesExistsInFolder failed " + e.getMessage());
            return false;
        }
    }

    /**
     * Counts one file for each page with isShowImage set and two for every other page; for
     * example, three pages with only one image page give 1 + 2 + 2 = 5. The other counters are
     * used only in the log line.
     */
    private int calculateNumberOfFilesExcepted() {
        int totalPagesWithImages = 0, totalPagesWithoutImages = 0, totalCountOfPages = 0, excepted = 0;

        for (Section section : mSections) {
            for (Page page : section.getPages()) {
                totalCountOfPages++;
                if (page.isShowImage()) {
                    totalPagesWithImages++;
                    excepted++;
                } else {
                    totalPagesWithoutImages++;
                    excepted += 2;
                }
            }
        }

        Log.i("pdfdebug", "expectedPages : " + excepted +
                " ads pages : " + totalPagesWithImages +
                " regular pages : " + totalPagesWithoutImages +
                " total pages : " + totalCountOfPages +
                " pages in json : " + mPagesCount);
        return excepted;
    }

    /**
     * Today's paper always uses the shared today folder, while any other paper gets a folder that
     * FileHelper derives from this object.
     */
    public File getFolder() {
        if (isTodayNewsPaper()) {
            return FileHelper.getInstance().getTodayFolder();
        } else {
            return FileHelper.getInstance().getPdfPagesFolder(this);
        }
    }

    public boolean isTodayNewsPaper() {
        return mIsTodayNewsPaper;
    }

    public void setIsTodayNewsPaper(boolean isTodayNewsPaper) {
        this.mIsTodayNewsPaper = isTodayNewsPaper;
    }

    public Page getPage(int pageNum) {
        // The bounds come from mPagesCount, not from the pages actually present; with mPagesCount
        // 10, pageNum 10 throws.
        if (pageNum >= mPagesCount || pageNum < 0) {
            throw new IndexOutOfBoundsException();
        } else {
            // Linear search by page number across all sections; if no page carries the number, the
            // method falls through to null.
            for (int sectionNum = 0; sectionNum < mSections.size(); sectionNum++) {
                List<Page> pages = mSections.get(sectionNum).getPages();
                for (int i = 0; i < pages.size(); i++) {
                    Page page = pages.get(i);
                    if (page.getPageNum() == pageNum) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    public List<Page> getSectionsFirstPages() {
        List<Page> firstPages = new ArrayList<>();
        for (int sectionNum = 0; sectionNum < mSections.size(); sectionNum++) {
            // Takes index 0 of each section, so a section with no pages throws
            // IndexOutOfBoundsException.
            Page firstPage = mSections.get(sectionNum).getPages().get(0);
            firstPages.add(firstPage);
        }
        return firstPages;
    }

    public Page[] getPagesArray() {
        // The array has mPagesCount slots and each page goes into the slot for its page number. A
        // number at or above mPagesCount throws, numbers with no page leave null slots, and unlike
        // getPages a null page throws a NullPointerException.
        Page[] pages = new Page[mPagesCount];
        for (int sectionNum = 0; sectionNum < mSections.size(); sectionNum++) {
            List<Page> sectionPages = mSections.get(sectionNum).getPages();
            for (int i = 0; i < sectionPages.size(); i++) {
                Page page = sectionPages.get(i);
                pages[page.getPageNum()] = page;
            }
        }
        return pages;
    }
}
