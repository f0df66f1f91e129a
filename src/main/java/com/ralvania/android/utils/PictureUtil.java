/*
 * Adds a soft drop shadow around a bitmap by drawing four linear-gradient strips on a larger
 * transparent canvas, then painting the image in the middle. The result is SHADOW_SIZE pixels
 * larger on every side; GRAY_COLOR_FOR_SHADE is a translucent gray a caller can pass as the shadow
 * color.
 */
package com.ralvania.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class PictureUtil {

    public static final int GRAY_COLOR_FOR_SHADE = Color.argb(50, 79, 79, 79);
    private static final int SHADOW_SIZE = 13;

    public static Bitmap addShadowToBitmap(Bitmap bitmap, int shadowColor) {

        try {
            int realWidth = bitmap.getWidth();
            int realHeight = bitmap.getHeight();

            // Each dimension grows by 26, for example a 100x80 image becomes 126x106, leaving a
            // 13-pixel band on each side.
            int bitmapWidth = realWidth + 2 * SHADOW_SIZE;
            int bitmapHeight = realHeight + 2 * SHADOW_SIZE;

            Bitmap cachedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

            Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, false);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            Canvas canvas = new Canvas(cachedBitmap);

            // draw Right edge shadow
            LinearGradient gradient = new LinearGradient(
                    realWidth, 0, bitmapWidth, 0, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
            // The gradient spans from realWidth to bitmapWidth, 26 pixels, but the strip starts at
            // realWidth + 13, so only the outer half of the fade is visible; the bottom strip is
            // set up the same way.
            canvas.drawRect(bitmapWidth - SHADOW_SIZE, SHADOW_SIZE, bitmapWidth, bitmapHeight - SHADOW_SIZE, paint);

            // draw bottom edge shadow
            gradient = new LinearGradient(
                    0, realHeight, 0, bitmapHeight, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
            canvas.drawRect(SHADOW_SIZE, bitmapHeight - SHADOW_SIZE, bitmapWidth - SHADOW_SIZE, bitmapHeight, paint);

            // draw Left edge shadow
            gradient = new LinearGradient(
                    SHADOW_SIZE, 0, 0, 0, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
            // The left and top gradients run exactly across their 13-pixel strip, from full shadow
            // color at the image edge to transparent at the outer border.
            canvas.drawRect(0, SHADOW_SIZE, SHADOW_SIZE, bitmapHeight - SHADOW_SIZE, paint);

            // draw top edge shadow
            gradient = new LinearGradient(
                    0, SHADOW_SIZE, 0, 0, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
            // The strips stop 13 pixels short of each end, so the four 13x13 corner squares stay
            // transparent.
            canvas.drawRect(SHADOW_SIZE, 0, bitmapWidth - SHADOW_SIZE, SHADOW_SIZE, paint);

            // Drawn last so the image lies over the inner edges of the bands, at offset (13, 13).
            canvas.drawBitmap(finalBitmap, SHADOW_SIZE, SHADOW_SIZE, null);

            return cachedBitmap;
        } catch (Exception ignored) {

            // Any exception, for example from a null bitmap, returns the input unchanged instead
            // of a shadowed copy.
            return bitmap;
        }
    }


}
