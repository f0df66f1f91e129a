/*
 * Parses a JSON array of image entries with Gson into one of 100 per-instance slots and answers
 * lookups by slot, such as whether a URL with an image extension belongs to that slot and where it
 * sits. Each constructor call fills at most the slot named by index, and the other slots stay
 * empty lists.
 */
package com.ralvania.android.ui.free_section.images_pager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvania.android.utils.L;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class FullScreenGalleryArticleData implements Serializable
{
    private static final String TAG = "FullScreenGalleryArticleData";
    private ArrayList<FullScreenGalleryImageData> mImagesData;
    private ArrayList<ArrayList<FullScreenGalleryImageData>> mAllImagesData = new ArrayList<>();

    public FullScreenGalleryArticleData(int index, String jsonData) {
        //if the list is empty define 100 elements in the arrayList
        if(mAllImagesData.size() == 0)
        {
            for (int i = 0; i < 100 ; i++)
            {
                mAllImagesData.add(new ArrayList<FullScreenGalleryImageData>());
            }
        }
        mImagesData = new ArrayList<>();
        Type listType = new TypeToken<ArrayList<FullScreenGalleryImageData>>(){}.getType();
        try {
            mImagesData = new Gson().fromJson(jsonData,listType);
            for (FullScreenGalleryImageData f:mImagesData)
            {
                L.i(TAG,"FullScreenGalleryArticleData: url " + f.url + "   , index " + index);
                //replace http:http with http and https:https with https
                    f.url = f.url.replace("http:http","http");
                    f.url = f.url.replace("https:https","https");
            }
            // index must be 0 to 99; any other value makes set throw, the catch prints it, and the
            // slot stays empty, which is also what a parse failure leaves.
            mAllImagesData.set(index,mImagesData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FullScreenGalleryImageData> getImagesData(int pagerIndex)
    {
        // A pagerIndex outside 0 to 99 throws IndexOutOfBoundsException.
        return mAllImagesData.get(pagerIndex);
    }

    public boolean isUrlInImageInGallery(int pagerIndex,String src)
    {
        if(src == null)
        {
            L.e(TAG,"url is null in isUrlInImageInGallery()");
            return false;
        }
        String filenameExtension="";
        // "a/photo.JPG" gives "JPG", which matches ignoring case, while a name with no dot or only
        // a leading dot keeps the empty extension and fails.
        int lastDot = src.lastIndexOf('.');
        if(lastDot > 0)
        {
            filenameExtension = src.substring(lastDot + 1);
        }
        boolean isUrlImage = filenameExtension.equalsIgnoreCase("jpg")
                ||filenameExtension.equalsIgnoreCase("png")
                ||filenameExtension.equalsIgnoreCase("jpeg")
                ||filenameExtension.equalsIgnoreCase("gif");

        // The non-short-circuit & runs the gallery lookup even when the extension test has already
        // failed.
        return isUrlImage & isUrlInGallery(pagerIndex, src);
    }


    public int imageIndexFromUrl(int pagerIndex,String url)
    {
        if(mAllImagesData.get(pagerIndex) == null)
        {
            return -1;
        }
        // A match depends on FullScreenGalleryImageData's equals, applied to a probe that holds
        // only the url.
        FullScreenGalleryImageData temp = new FullScreenGalleryImageData();
        temp.url = url;
        return mAllImagesData.get(pagerIndex).indexOf(temp);
    }

    public boolean isUrlInGallery(int pagerIndex,String url)
    {
        return imageIndexFromUrl(pagerIndex,url) > -1;
    }
}
