/*
 * Draws a SeekBar mirrored, and mirrors its touch X to match, when the default locale's language
 * is in mLtrLanguages, so thumb and progress run the other way. init sets mIsReversed once at
 * construction. onDraw and onTouchEvent both read it.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.Locale;

public class FontSizeSeekBar extends SeekBar {

    private final String[] mLtrLanguages = {"ar", "dv", "fa", "ha", "he", "iw", "ji", "ps", "ur", "yi"};
    private boolean mIsReversed = false;
    private Context mContext;

    public FontSizeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public FontSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontSizeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        String lang = Locale.getDefault().getLanguage();
        // The flag is decided at construction only; a later locale change does not update it.
        for (String ltrLanguage : mLtrLanguages) {
            if (lang.equals(ltrLanguage)) {
                mIsReversed = true;
            }
        }
    }

    public boolean isReversed() {
        return mIsReversed;
    }

    @Override
    protected void onDraw(Canvas c) {
        float px = getWidth() / 2.0f;
        float py = getHeight() / 2.0f;
        // Scales X by -1 around the centre: at width 200, x 30 is drawn at 170.
        if (mIsReversed) c.scale(-1, 1, px, py);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from intercepting the drag until the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        if (mIsReversed) {
            // Mirrors the touch to match the mirrored drawing: at width 200, a touch at x 50
            // becomes 150.
            event.setLocation(getWidth() - event.getX(), event.getY());
            if (getBackground() != null) {
                getBackground().setVisible(false, false);
            }
        }
        return super.onTouchEvent(event);
    }
}
