/*
 * Feeds FullScreenGalleryFragment pages to a ViewPager in a loop. The image list is reversed and,
 * for two or more images, padded with a copy of the last image at the front and of the first at
 * the back. When scrolling settles on a copy, the pager jumps without animation to the real page
 * holding the same image, so swiping past either end wraps around. getItem gives each page its
 * image and a label counted in the original list order, and destroyItem removes pages from the
 * fragment manager.
 */
package com.ralvania.android.ui.free_section.images_pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GalleryCircularPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<FullScreenGalleryFragment> fragments = new ArrayList<>();
    private FullScreenGalleryImageData[] mCircularData;
    private GalleryImagesHandler mImagesHandler;
    private int mCount;
    private int currentIndex;

    public GalleryCircularPagerAdapter(FragmentManager fm, final ViewPager mPager, Context context, ArrayList<FullScreenGalleryImageData> urls) {
        super(fm);

        mImagesHandler = new GalleryImagesHandler(context);


            // Reversing builds a new list, so the caller's list keeps its order; the copies below
            // come from the reversed one.
            urls = getReversedItems(urls);

            if (urls.size() == 1) {

                mCircularData = new FullScreenGalleryImageData[1];

                mCircularData[0] = urls.get(0);
                mCount = 1;

            } else {
                int len = urls.size();

                // E.g. three images a, b, c reverse to c, b, a and become a, c, b, a, c at
                // positions 0 to 4.
                mCount = len + 2;
                mCircularData = new FullScreenGalleryImageData[mCount];

                for (int i = 0; i < len; ++i)
                    mCircularData[i + 1] = urls.get(i);

                mCircularData[0] = urls.get(len - 1);
                mCircularData[mCount - 1] = urls.get(0);



                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        currentIndex = position;

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            int curr = mPager.getCurrentItem();
                            // With the example above, settling on position 0 (a) jumps to 3, and
                            // settling on position 4 (c) jumps to 1; the jump also fires
                            // onPageSelected, which updates currentIndex.
                            int l = getCount();

                            if (curr == 0)
                                mPager.setCurrentItem(l - 2, false);
                            else if (curr == l - 1)
                                mPager.setCurrentItem(1, false);
                        }
                    }
                });

            }



    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Fragment getItem(int position) {

        FullScreenGalleryFragment fullScreenGalleryFragment = new FullScreenGalleryFragment();

        // Position p among the real pages gets label (length - 1) - p, so for a, c, b, a, c
        // positions 1 to 3 read 3, 2, 1, matching c, b, a in the original order a, b, c; the end
        // copies take the labels of the pages they mirror.
        int currentImageNumber = mCircularData.length != 1 ? (mCircularData.length - 1) - position : 1;
        if(mCircularData.length != 1 && position == mCircularData.length - 1)
            currentImageNumber = mCircularData.length - 2;
        else if(position == 0)
            currentImageNumber = 1;


        // The count leaves out the two padding copies.
        int numberOfImages = mCircularData.length != 1 ? mCircularData.length - 2 : 1;

        fullScreenGalleryFragment.setData(mCircularData[position], currentImageNumber, numberOfImages, mImagesHandler);

        return fullScreenGalleryFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // Manually manage the fragment stack.
        try {
            // Removing rather than only detaching means getItem builds a fresh page when the
            // position comes back; a failure here is printed and ignored.
            FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setCurrentItem(int index){
        currentIndex = index;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }


    /**
     * currentIndex indexes the padded array; an index outside it yields an empty string.
     */
    public String getCurrentUrl(){

        try{

            return mCircularData[currentIndex].url;

        }catch (Exception e){
            return "";
        }
    }


    private ArrayList<FullScreenGalleryImageData> getReversedItems(ArrayList<FullScreenGalleryImageData> items){

        ArrayList<FullScreenGalleryImageData> reversedItems = new ArrayList<>();

        for (int i = items.size() - 1; i >= 0; i--) {
            reversedItems.add(items.get(i));
        }

        return reversedItems;
    }

}
