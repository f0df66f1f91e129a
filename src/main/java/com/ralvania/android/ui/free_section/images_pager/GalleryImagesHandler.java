/*
 * Loads an image url as a Bitmap through Glide, bound to the context given at construction, and
 * reports the outcome to a callback: imageReady with the bitmap on success, imageFailed on
 * failure, with the error also logged. A null listener lets the request run without anyone being
 * told.
 */
package com.ralvania.android.ui.free_section.images_pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralvania.android.utils.L;

public class GalleryImagesHandler {


    private static final String TAG = "GalleryImagesHandler";

    private Context mContext;

    public GalleryImagesHandler(Context context) {
        mContext = context;


    }


    public void requestBitmap(String url, final GalleryImagesHandlerInterface listener) {

        // Glide ties the request to the lifecycle of this context, so with an activity context it
        // pauses when that activity stops and is cleared when it is destroyed.
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if(listener != null)
                            listener.imageFailed();

                        e.printStackTrace();

                        L.e(TAG, "loading image failed: " + e.getMessage());


                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {



                        if(listener != null)
                            listener.imageReady(bitmap);
                    }
                });
    }

    public interface GalleryImagesHandlerInterface {


        void imageReady(Bitmap bitmap);

        void imageFailed();
    }


}
