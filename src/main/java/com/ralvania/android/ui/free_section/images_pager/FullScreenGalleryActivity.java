/*
 * Shows the images of one article slot in a full-screen circular pager and keeps the current
 * page's bitmap written to a JPEG on external storage for sharing. onCreate reads the article data
 * and start index from the intent, builds a GalleryCircularPagerAdapter and registers a page
 * listener. That listener, and imageRequestUpdated for images that finish loading later, pass
 * bitmaps to updateShareImage, which saves a bitmap or deletes the file through ShareImageSaver.
 * Share buttons and side arrows are shown and hidden with GalleryAnimationManager animations, and
 * boolean fields stop a share toggle from starting again while its animation runs.
 */
package com.ralvania.android.ui.free_section.images_pager;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class FullScreenGalleryActivity extends FragmentActivity {

    public static final String EXTRA_FULL_SCREEN_GALLERY_ARTICLE_DATA = "fullScreenGalleryArticleData";
    public static final String EXTRA_FULL_SCREEN_GALLERY_ARTICLE_IMAGE_INDEX = "fullScreenGalleryArticleImageIndex";
    public static final String EXTRA_FULL_SCREEN_GALLERY_ARTICLE_URL = "fullScreenGalleryArticleUrl";


    public static final String EXTRA_SENDER_TYPE = "senderType";
    /**
     * Set by any of the three share buttons and cleared again in onResume.
     */
    private boolean mIsButtonAlreadyClicked = false;
    /**
     * Blocks further share-menu toggles while an animation runs, and is cleared only by the
     * animation end callback in animateActionBarShare.
     */
    private boolean mIsShareButtonAlreadyClicked = false;
    /**
     * Flipped on every toggleActionBar(true) call to choose which way the arrows slide next.
     */
    private boolean mIsArrowsVisible = false;

    /**
     * Chooses the slot of the article data whose images are shown; in this class, only the
     * sender-type check in onCreate assigns it.
     */
    private int mCurrentPage;

    private ViewPager mGalleryPager;

    private ActionBar mActionBar;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    private ShareImageSaver mShareImageSaver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_gallery);
        // Sender type 2 sets slot 0 explicitly, and with any other value the field keeps its
        // default of 0.
        if (getIntent().getIntExtra(EXTRA_SENDER_TYPE, -1) == 2) {
            mCurrentPage = 0;
        }
        setActionBar();
        FullScreenGalleryArticleData fullScreenGalleryArticleData =
                (FullScreenGalleryArticleData) getIntent().getSerializableExtra(EXTRA_FULL_SCREEN_GALLERY_ARTICLE_DATA);
        int imageIndex = getIntent().getIntExtra(EXTRA_FULL_SCREEN_GALLERY_ARTICLE_IMAGE_INDEX, 0);
        if (fullScreenGalleryArticleData.getImagesData(mCurrentPage) != null) {
            if (fullScreenGalleryArticleData.getImagesData(mCurrentPage).isEmpty()) {
                // finish() only schedules the close, so the rest of onCreate still runs with the
                // empty list.
                finish();
            }
        }
        mGalleryPager = (ViewPager) findViewById(R.id.fullscreen_gallery_viewPager);
        GalleryCircularPagerAdapter galleryAdapter = new GalleryCircularPagerAdapter(getSupportFragmentManager()
                , mGalleryPager, this, fullScreenGalleryArticleData.getImagesData(mCurrentPage));
        // Positions are counted back from the adapter's end: with a count of 7 and imageIndex 1,
        // the item set is 4.
        galleryAdapter.setCurrentItem(galleryAdapter.getCount() - 2 - imageIndex);
        mGalleryPager.setAdapter(galleryAdapter);

        mGalleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //get the active fragment

                View currentPageView = ((FullScreenGalleryFragment) mGalleryPager.getAdapter().
                        instantiateItem(mGalleryPager, position)).getView();
                // The fragment's view is null until it has been created, and in that case the
                // share file is left as it is.
                if (currentPageView != null) {
                    TouchImageView imageView = (TouchImageView) currentPageView.findViewById(R.id.fullscreen_gallery_imageView);
                    if (imageView != null) {
                        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                        // A missing drawable deletes the saved file, so an image from an earlier
                        // page is not left behind for sharing.
                        updateShareImage(drawable != null ? drawable.getBitmap() : null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Moves the pager to the index that setCurrentItem stored in the adapter before it was
        // attached.
        mGalleryPager.setCurrentItem(galleryAdapter.getCurrentIndex());
        // This runs before mShareImageSaver exists, so it depends on the null guard in
        // updateShareImage's delete branch.
        updateShareImage(null);
        mShareImageSaver = new ShareImageSaver();
        // The arrows are wired only when there are at least two images; with one image they are
        // hidden.
        boolean showArrows = fullScreenGalleryArticleData.getImagesData(mCurrentPage).size() > 1;
        setGalleryArrows(showArrows);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on return lets the share buttons respond again.
        if (mIsButtonAlreadyClicked) {
            mIsButtonAlreadyClicked = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the share file when the screen is destroyed.
        mShareImageSaver.deleteImageBitmap();
        super.onDestroy();
    }

    /**
     * Lets image loading push a late bitmap, which is saved only when its url equals the current
     * page's url; a null or empty url is ignored.
     */
    public void imageRequestUpdated(Bitmap newBitmap, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.equals(getImageUrl())) {
                updateShareImage(newBitmap);
            }
        }
    }

    /**
     * A non-null bitmap is saved in the background and null deletes the file; every exception,
     * including a save attempted before the saver exists, is printed and dropped.
     */
    public void updateShareImage(Bitmap newBitmap) {
        try {
            if (newBitmap != null) {
                mShareImageSaver.saveImageBitmap(newBitmap);
            } else {
                if (mShareImageSaver != null) {
                    mShareImageSaver.deleteImageBitmap();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setActionBar() {
        try {
            mActionBar = getActionBar();
            if (mActionBar != null) {
                // Home and title are hidden and replaced by the custom layout whose buttons are
                // wired below.
                mActionBar.setHomeButtonEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setDisplayShowCustomEnabled(true);
                mActionBar.setCustomView(R.layout.gallery_action_bar_layout);

                //close button
                mActionBar.getCustomView().findViewById(R.id.galleryActionBarCloseBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                //mail share button
                ImageView buttonShareMail = (ImageView) mActionBar.getCustomView().findViewById(R.id.galleryActionBarShareMail);
                // Scaled to zero, the button stays invisible until the share menu animates it in.
                buttonShareMail.setScaleX(0f);
                buttonShareMail.setScaleY(0f);
                buttonShareMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsButtonAlreadyClicked) {
                            mIsButtonAlreadyClicked = true;
                        }
                    }
                });

                //Facebook share button
                ImageView buttonShareFacebook = (ImageView) mActionBar.getCustomView().findViewById(R.id.galleryActionBarShareFacebook);
                buttonShareFacebook.setScaleX(0f);
                buttonShareFacebook.setScaleY(0f);
                buttonShareFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsButtonAlreadyClicked) {
                            mIsButtonAlreadyClicked = true;
                        }
                    }
                });

                //Whatsapp share button
                ImageView buttonShareWhatsapp = (ImageView) mActionBar.getCustomView().findViewById(R.id.galleryActionBarShareWhatsapp);
                buttonShareWhatsapp.setScaleX(0f);
                buttonShareWhatsapp.setScaleY(0f);
                buttonShareWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsButtonAlreadyClicked) {
                            mIsButtonAlreadyClicked = true;
                        }
                    }
                });

                //share button
                ImageView buttonShare = (ImageView) mActionBar.getCustomView().findViewById(R.id.galleryActionBarShareBtn);
                buttonShare.setTag(false);  //flag indicate if share menu displayed or not
                buttonShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while an animation runs, until the end callback
                        // clears the flag.
                        if (!mIsShareButtonAlreadyClicked) {
                            mIsShareButtonAlreadyClicked = true;

                            // The tag holds the current menu state, and it is passed as
                            // showButtons and then flipped so that the next click animates the
                            // other way.
                            boolean isShowButtons = (Boolean) v.getTag();
                            animateActionBarShare(isShowButtons);
                            v.setTag(!isShowButtons);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one scaleX and one scaleY animation per share button; going by the old-then-new value
     * order used in toggleArrows, true scales each from 1 to 0 and false scales each from 0 to 1.
     */
    private void animateActionBarShare(boolean showButtons) {
        //list of buttons that animates
        ArrayList<View> listOfButtons = new ArrayList<>();
        //create animation manager
        GalleryAnimationManager animateSharing = new GalleryAnimationManager();
        //get the buttons in custom actionBar layout
        ImageView buttonShareMail = (ImageView) mActionBar.getCustomView().findViewById(R.id.galleryActionBarShareMail);
        ImageView buttonShareFacebook = (ImageView) mActionBar.getCustomView().findViewById(R.id.galleryActionBarShareFacebook);
        ImageView buttonShareWhatsapp = (ImageView) mActionBar.getCustomView().findViewById(R.id.galleryActionBarShareWhatsapp);
        listOfButtons.add(buttonShareWhatsapp);
        listOfButtons.add(buttonShareFacebook);
        listOfButtons.add(buttonShareMail);
        //change the order of animation based on flag
        if (showButtons) {
            // Reversing makes the hide pass stagger in the opposite order to the show pass.
            Collections.reverse(listOfButtons);
        }
        //add animation for each button
        for (int i = 0; i < listOfButtons.size(); i++) {
            View v = listOfButtons.get(i);
            // The delay is i * (200 / (size - 1)): with three buttons that gives 0, 100 and 200
            // ms, and at least two buttons are needed because size - 1 is the divisor.
            animateSharing.addAnimationObject(v, "scaleX",
                    200, i * (200 / (listOfButtons.size() - 1)), (showButtons ? 1f : 0f), (showButtons ? 0f : 1f));
            animateSharing.addAnimationObject(listOfButtons.get(i), "scaleY",
                    200, i * (200 / (listOfButtons.size() - 1)), (showButtons ? 1f : 0f), (showButtons ? 0f : 1f));
        }
        //animate buttons simultaneously
        animateSharing.startSimultaneouslyAnimation();
        // Registered after start, this callback clears the share-click guard once the animations
        // end.
        animateSharing.setOnAnimationEndListener(new GalleryAnimationManager.AnimationHandleEndListener() {
            @Override
            public void onAnimationEnded() {
                mIsShareButtonAlreadyClicked = false;
            }
        });

    }

    private void setGalleryArrows(boolean showArrows) {
        mLeftArrow = (ImageView) findViewById(R.id.gallery_left_arrow);
        mRightArrow = (ImageView) findViewById(R.id.gallery_right_arrow);
        if (showArrows) {
            mLeftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left arrow moves back one position and the right arrow moves forward
                    // one.
                    scroll(false);
                }
            });
            mRightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scroll(true);
                }
            });
        } else {
            mLeftArrow.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.GONE);
        }

    }

    private void scroll(boolean isRight) {
        // Any other adapter type leaves the click without effect.
        if (mGalleryPager.getAdapter() instanceof GalleryCircularPagerAdapter) {
            int indx = ((GalleryCircularPagerAdapter) mGalleryPager.getAdapter()).getCurrentIndex();
            // Smooth-scrolls one position from the adapter's current index.
            mGalleryPager.setCurrentItem(isRight ? indx + 1 : indx - 1, true);
        }
    }

    private String getImageUrl() {
        // Casts without a check, so the adapter must be a GalleryCircularPagerAdapter;
        // imageRequestUpdated compares late bitmaps against this url.
        return ((GalleryCircularPagerAdapter) mGalleryPager.getAdapter()).getCurrentUrl();
    }


    //INNER classes

    //saves the current share image to external storage
    private class ShareImageSaver {
        /**
         * One fixed file in the external storage root, overwritten by each save and removed by
         * deleteImageBitmap.
         */
        private File mSavedShareImageFile;
        private static final String SHARE_BITMAP_NAME = "ynet_share_image.jpg";

        public ShareImageSaver() {
            mSavedShareImageFile = new File(Environment.getExternalStorageDirectory().toString(), SHARE_BITMAP_NAME);
        }

        public void saveImageBitmap(Bitmap image) {
            // Each call starts a new task, so compressing and writing happen off the calling
            // thread.
            new AsyncTask<Bitmap, Void, Void>() {
                @Override
                protected Void doInBackground(Bitmap... bitmap) {
                    OutputStream fileOutputStream = null;
                    try {
                        // A null array or a null first element writes nothing and creates no file.
                        if (bitmap != null) {
                            if (bitmap[0] != null) {
                                fileOutputStream = new FileOutputStream(mSavedShareImageFile);
                                // Written as JPEG at quality 100.
                                bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        // Running in finally, this flushes and closes the stream whether or not
                        // compress finished.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    return null;
                }
            }.execute(image);
        }

        public void deleteImageBitmap() {
            if (mSavedShareImageFile != null) {
                try {
                    // Deletes only when the file is present, so repeated calls do nothing more.
                    if (mSavedShareImageFile.exists()) {
                        mSavedShareImageFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }


    //for animated arrows
    public void toggleActionBar(boolean show) {
        // Only a true argument does anything, and each such call slides the arrows the opposite
        // way to the last one.
        if (show) {
            //slide the arrows in or out along X
            if (mIsArrowsVisible) {
                mIsArrowsVisible = false;
                // Left goes from -width to 0 and right from screen width to width minus arrow
                // width; with a 1080 px screen and 100 px arrows, right moves 1080 to 980. The
                // else branch runs the same values in reverse.
                toggleArrows(0 - mLeftArrow.getWidth(),
                        0,
                        getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().widthPixels - mRightArrow.getWidth());
            } else {
                mIsArrowsVisible = true;
                toggleArrows(0,
                        0 - mLeftArrow.getWidth(),
                        getResources().getDisplayMetrics().widthPixels - mRightArrow.getWidth(),
                        getResources().getDisplayMetrics().widthPixels
                );
            }
        }
    }

    private void toggleArrows(int leftOldX, int leftNewX, int rightOldX, int rightNewX) {
        // Both arrows animate their x over 200 ms with no delay, running side by side.
        GalleryAnimationManager galleryAnimationManager = new GalleryAnimationManager();
        galleryAnimationManager.addAnimationObject(mLeftArrow, "x",
                200, 0, leftOldX, leftNewX);
        galleryAnimationManager.addAnimationObject(mRightArrow, "x",
                200, 0, rightOldX, rightNewX);
        galleryAnimationManager.startSimultaneouslyAnimation();
    }
}
