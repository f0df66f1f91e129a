/*
 * Loads an image URL into a Bitmap through Glide and hands it to a callback. The request is bound
 * to the application context rather than to an Activity, so it is not tied to a screen's
 * lifecycle. The listener gets either the decoded bitmap or null when loading fails.
 */
package com.ralvania.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralvania.android.RalvaniaApp;

public class DownLoadImageUtils {

    public interface DownloadImageListener {
        void bitmapDownLoaded(Bitmap bitmap);
    }

    public static void downloadImageFromUrl(String url, final DownloadImageListener listener) {

        Glide.with(RalvaniaApp.getInstance().getApplicationContext()).load(url).
                asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A null listener is allowed; the result is then dropped.
                if (listener != null) {
                    listener.bitmapDownLoaded(resource);
                }

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // Failure is reported as a null bitmap, so callers must null-check what they
                // receive.
                if (listener != null) {
                    listener.bitmapDownLoaded(null);
                }
            }
        });
    }
}
