/*
 * Holds one saved paper's date, weekday name and cover image path; an instance from the
 * package-private no-argument constructor has a null date, which marks a placeholder cell.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers;

public class SavedPaperObject {

    private String mDate;
    private String mDayName;
    private String mImageFilePath;

    /*package*/ SavedPaperObject() {
    }

    public SavedPaperObject(String date, String dayName, String path) {
        mDate = date;
        mDayName = dayName;
        mImageFilePath = path;
    }

    public String getDayName() {
        return mDayName;
    }

    public String getDate() {
        return mDate;
    }

    public String getImageFilePath() {
        return mImageFilePath;
    }
}
