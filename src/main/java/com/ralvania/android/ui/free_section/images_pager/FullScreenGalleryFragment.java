/*
 * Shows one gallery image full screen as a single pager page. The pager adapter calls setData with
 * the image, its 1-based position label, the total count and a shared images handler before the
 * view is built. onCreateView then requests the bitmap once, swaps the loading view for the image
 * when it arrives, fills the caption and writes the page counter. Tapping the image asks the
 * hosting FullScreenGalleryActivity to toggle its action bar, and saved state carries the data
 * through recreation.
 */
package com.ralvania.android.ui.free_section.images_pager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvania.android.R;
import com.ralvania.android.ui.custom_views.TouchImageView;

public class FullScreenGalleryFragment extends Fragment {


    /**
     * Image shown by this page; it is null until setData or restored state supplies it, which is
     * why the caption code checks it.
     */
    private FullScreenGalleryImageData mImageData;
    /**
     * Number shown on the left of the page counter, counted from 1 in the gallery's own order, not
     * the pager position.
     */
    private int mCurrentImgNumber;
    private int mNumberOfImages;
    /**
     * Set as soon as the bitmap request is made, so only the first onCreateView of this instance
     * asks for the image; later view creations skip the request.
     */
    private boolean isLoaded = false;
    private View fragmentView;
    private GalleryImagesHandler mImagesHandler;


    /**
     * A page that the system makes again (after a rotation) gets no setData call, so its data
     * comes back from the saved state, with an images handler of the new activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setData((FullScreenGalleryImageData) savedInstanceState.getSerializable("imageData"),
                    savedInstanceState.getInt("currentImgNumber"), savedInstanceState.getInt("numberOfImages"),
                    new GalleryImagesHandler(getActivity()));
        }
    }

    /**
     * The images handler is not stored here; onCreate builds a new one when restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageData", mImageData);
        outState.putInt("currentImgNumber", mCurrentImgNumber);
        outState.putInt("numberOfImages", mNumberOfImages);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_full_screen_gallery, container, false);

        final TouchImageView imageView = fragmentView.findViewById(R.id.fullscreen_gallery_imageView);
        final ImageView loadingImageView = fragmentView.findViewById(R.id.loading_imageview);

        // Passes true only when the gallery has more than one image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity != null && activity instanceof FullScreenGalleryActivity){
                    ((FullScreenGalleryActivity) activity).toggleActionBar(mNumberOfImages > 1);
                }
            }
        });

        // Relies on setData having run, since the request reads mImageData.url.
        if(mImagesHandler != null && !isLoaded) {
            isLoaded = true;
            mImagesHandler.requestBitmap(mImageData.url, new GalleryImagesHandler.GalleryImagesHandlerInterface() {
                @Override
                public void imageReady(Bitmap bitmap) {
                    // getActivity is null once the page is detached, so the instanceof check also
                    // drops results that arrive after the page has left its activity; on success
                    // the activity is told which url finished.
                    if (bitmap != null && imageView != null && getActivity() instanceof FullScreenGalleryActivity) {

                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                        loadingImageView.setVisibility(View.GONE);

                        ((FullScreenGalleryActivity) getActivity()).imageRequestUpdated(bitmap, mImageData.url);
                    }
                }

                @Override
                public void imageFailed() {
                    // On failure the loading view stays visible in place of the image.
                    imageView.setVisibility(View.GONE);
                    loadingImageView.setVisibility(View.VISIBLE);
                }
            });
        }

        TextView caption = fragmentView.findViewById(R.id.fullscreen_gallery_caption);

        if(mImageData != null && mImageData.imgNote != null)
            caption.setText(mImageData.imgNote);


        setPageNumberTextView(fragmentView);

        return fragmentView;
    }

    /**
     * Builds the counter as current, " / ", total, e.g. "2 / 5" with the 2 enlarged to 1.3 times
     * and the 5 drawn in the gallery gray color.
     */
    private void setPageNumberTextView(View fragmentView){

        TextView pageNumbersTextView = fragmentView.findViewById(R.id.fullscreen_gallery_page_number);

        SpannableString currentImgString = new SpannableString(String.format("%s", mCurrentImgNumber));
        currentImgString.setSpan(new RelativeSizeSpan(1.3f), 0, currentImgString.length(), 0);

        SpannableString numberOfImages = new SpannableString(String.format("%s", mNumberOfImages));
        numberOfImages.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gallery_text_gray)), 0, numberOfImages.length(), 0);

        pageNumbersTextView.setText(TextUtils.concat(currentImgString, " / ", numberOfImages));
    }



    /**
     * Must be called before the fragment's view is created, because onCreateView reads these
     * values.
     */
    public void setData(FullScreenGalleryImageData mImageData, int mCurrentImgNumber, int mNumberOfImages, GalleryImagesHandler mImagesHandler){

        this.mImageData = mImageData;
        this.mCurrentImgNumber = mCurrentImgNumber;
        this.mNumberOfImages = mNumberOfImages;
        this.mImagesHandler = mImagesHandler;
    }


}
