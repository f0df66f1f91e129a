/*
 * Holds a page number, an article data object and an ExecuteJavaScript object together, with a
 * getter and setter for each; it does no checking or work of its own.
 */
package com.ralvania.android.ui.free_section.images_pager;

public class ImagesDataToStore {


    /**
     * Any int is kept; nothing here bounds it or ties it to the other two fields.
     */
    private int mPageNumber;

    private FullScreenGalleryArticleData mFullScreenGalleryArticleData;

    private ExecuteJavaScript mExecuteGetImagesFromJS;


    /**
     * Values are stored as passed, null included; the setters can later replace them one at a
     * time.
     */
    public ImagesDataToStore(int pageNumber, FullScreenGalleryArticleData fullScreenGalleryArticleData, ExecuteJavaScript executeGetImagesFromJS) {
        mPageNumber = pageNumber;
        mFullScreenGalleryArticleData = fullScreenGalleryArticleData;
        mExecuteGetImagesFromJS = executeGetImagesFromJS;
    }


    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public FullScreenGalleryArticleData getFullScreenGalleryArticleData() {
        return mFullScreenGalleryArticleData;
    }

    public void setFullScreenGalleryArticleData(FullScreenGalleryArticleData fullScreenGalleryArticleData) {
        mFullScreenGalleryArticleData = fullScreenGalleryArticleData;
    }

    public ExecuteJavaScript getExecuteGetImagesFromJS() {
        return mExecuteGetImagesFromJS;
    }

    public void setExecuteGetImagesFromJS(ExecuteJavaScript executeGetImagesFromJS) {
        mExecuteGetImagesFromJS = executeGetImagesFromJS;
    }
}
