/*
 * Shows a scrollable menu of section thumbnails, two per row, built from the first page of each
 * section in the host's current PDF page set, and tells the host which one the user picks. The
 * host context supplies the data and receives the callbacks through ISections, so it must
 * implement that interface. A tap hides every selection highlight, plays a click animation with
 * taps disabled and highlights the tapped frame. After the animation and a short delay, the menu
 * closes and the host navigates to that position. Each frame's tag holds its index as a string,
 * which taps and setSelectedPicture both use to find frames. Thumbnails load through Glide from a
 * local file when a path is given, otherwise from a remote URL with retries.
 */
package com.ralvania.android.ui.paid_section.newspaper.sections;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.crashlytics.android.Crashlytics;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;

import java.io.File;
import java.util.List;

public class SectionsView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "SectionsView";

    @BindView(R.id.ll_section_container)
    LinearLayout mLinearLayoutContainer;
    @BindView(R.id.sv_sections)
    ScrollView mScrollView;
    /**
     * Host callbacks; this is the same object as the constructor's context, and it is also used as
     * the Context when reading the screen density.
     */
    private ISections mSectionsListener;
    private PDFPages mPDFPages;
    /**
     * Tag of the most recently tapped frame, kept as an index string. It starts at "0" so
     * scrollToPosition can parse it before any tap.
     */
    private String mLastClickedPosition = "0";
    /**
     * Display density that turns the pixel padding of narrow thumbnails into margins and width
     * cuts in resizeGradients.
     */
    private float mScreenDensity;

    public SectionsView(Context context) throws ClassCastException {
        this(context, null);
    }

    public SectionsView(Context context, AttributeSet attrs) throws ClassCastException {
        this(context, attrs, 0);
    }

    public SectionsView(Context context, AttributeSet attrs, int defStyleAttr) throws ClassCastException {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) { //this forces the listener to be implemented so we know what to cast
            // The cast on the next line needs the context to implement ISections; any other
            // context ends in ClassCastException.
            if (context instanceof Activity || context instanceof ISections) {
                mSectionsListener = ((ISections) context);
            } else {
                throw new ClassCastException();
            }
            // In the layout editor init is skipped, so no layout is inflated and no listener is
            // set.
            init(context);
        }
    }

    private void init(Context context) {

        L.i("SectionsView init()");

        // Inflation and binding must come before the page set is read, because inflateSubViews
        // adds rows to the bound container. A null page set leaves the menu empty until setNewData
        // is called.
        inflate(context, R.layout.view_sections, this);
        ButterKnife.bind(this);
        mPDFPages = mSectionsListener.getCurrentPdfPages();
        if (mPDFPages != null) {
            inflateSubViews(context);
        }
        mScreenDensity = ScreenSizeUtil.getScreenDensity((Context) mSectionsListener);

        // consume all touches so they don't reach the views below the menu
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    public void setNewData(PDFPages pdfPages) {
        // Clearing first keeps the old rows from staying beside the new ones. pdfPages must be
        // non-null, because inflateSubViews reads its section list without a check.
        mLinearLayoutContainer.removeAllViews();
        mPDFPages = pdfPages;
        inflateSubViews(getContext());
    }

    /**
     * Closes the menu before asking the host to show the page at newPosition.
     */
    public void onSectionClick(int newPosition) {
        mSectionsListener.closeSectionsMenu();
        mSectionsListener.navigateToPage(newPosition);
    }

    /**
     * Hides the selection overlay in both frames of every row, including the hidden second frame
     * of an odd last row.
     */
    public void removeAllGradients() {
        int count = mLinearLayoutContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mLinearLayoutContainer.getChildAt(i);

            View firstFrame = view.findViewById(R.id.first_frame_view);
            View secondFrame = view.findViewById(R.id.second_frame_view);

            RelativeLayout relativeLayoutFirstFrame = (RelativeLayout) firstFrame.findViewById(R.id.rl_gradients_selection);
            RelativeLayout relativeLayoutSecondFrame = (RelativeLayout) secondFrame.findViewById(R.id.rl_gradients_selection);

            relativeLayoutFirstFrame.setVisibility(INVISIBLE);
            relativeLayoutSecondFrame.setVisibility(INVISIBLE);
        }
    }

    /**
     * Highlights the frame whose tag equals position and scrolls the menu to that frame's row;
     * when no frame matches, nothing changes. Unlike a tap, it does not clear other highlights or
     * navigate.
     */
    public void setSelectedPicture(int position) {
        View viewFound = null;
        boolean foundImage = false;
        int count = mLinearLayoutContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            viewFound = mLinearLayoutContainer.getChildAt(i);

            View firstFrame = viewFound.findViewById(R.id.first_frame_view);
            View secondFrame = viewFound.findViewById(R.id.second_frame_view);

            String positionTag = (String) firstFrame.getTag();
            // The unused second frame of an odd last row never gets a tag, hence the null checks.
            if (positionTag != null) {
                if (positionTag.equals("" + position)) {
                    resizeGradients(firstFrame);
                    foundImage = true;
                    break;
                }
            }
            positionTag = (String) secondFrame.getTag();
            if (positionTag != null) {
                if (positionTag.equals("" + position)) {
                    resizeGradients(secondFrame);
                    foundImage = true;
                    break;
                }
            }
        }

        // viewFound is the row that holds the match, so scrolling targets the row rather than the
        // single frame.
        if (foundImage) {
            scrollToPosition(position, viewFound);
        }


    }

    @Override
    public void onClick(View v) {
        // Clearing first keeps only the tapped frame highlighted.
        removeAllGradients();
        animateView(v);
        // The delayed navigation in animateView reads this value, so it must hold the tapped
        // frame's index.
        mLastClickedPosition = (String) v.getTag();

        resizeGradients(v);
    }

    /**
     * Sizes the four gradient edges of the selection overlay to the thumbnail's measured size,
     * then shows the overlay; while no drawable is loaded, the overlay stays hidden. For
     * thumbnails narrower than 600 intrinsic pixels, the top and bottom edges lose twice the
     * padding and the side edges move in by it, each divided by density. Example: an intrinsic
     * width of 450 gives a padding of 150; at density 2 the top and bottom shrink by 150 px and
     * each side margin is 75 px.
     */
    private void resizeGradients(View view) {
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_gradients_selection);
        final View topGradientView = view.findViewById(R.id.v_top_gradient);
        final View bottomGradientView = view.findViewById(R.id.v_bottom_gradient);
        final View leftGradientView = view.findViewById(R.id.v_left_gradient_section);
        final View rightGradientView = view.findViewById(R.id.v_right_gradient_section);
        final ImageView imageView = (ImageView) view.findViewById(R.id.item_section_image);
        // Measured sizes are zero before the frame's first measure pass.
        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            int padding = 0;
            boolean isPanorama = false;
            int drawableWidth = drawable.getIntrinsicWidth();
            // images narrower than the default thumbnail width get the gradients shrunk by the difference
            if (drawableWidth < 600) {
                isPanorama = true;
                padding = 600 - drawableWidth;
            }

            RelativeLayout.LayoutParams bottomGradientLayoutParams = (RelativeLayout.LayoutParams) bottomGradientView.getLayoutParams();

            bottomGradientLayoutParams.width = width;
            if (isPanorama) {
                bottomGradientLayoutParams.width = (int) (bottomGradientLayoutParams.width - (padding * 2 / mScreenDensity));
            }
            // Centring keeps the shortened top and bottom edges over the middle of the image.
            bottomGradientLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomGradientView.setLayoutParams(bottomGradientLayoutParams);

            RelativeLayout.LayoutParams topGradientLayoutParams = (RelativeLayout.LayoutParams) topGradientView.getLayoutParams();

            topGradientLayoutParams.width = width;
            if (isPanorama) {
                topGradientLayoutParams.width = (int) (topGradientLayoutParams.width - (padding * 2 / mScreenDensity));
            }
            topGradientLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topGradientView.setLayoutParams(topGradientLayoutParams);

            RelativeLayout.LayoutParams rightGradientLayoutParams = (RelativeLayout.LayoutParams) rightGradientView.getLayoutParams();
            rightGradientLayoutParams.height = height;
            rightGradientLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            if (isPanorama) {
                rightGradientLayoutParams.rightMargin = (int) (padding / mScreenDensity);
            }
            rightGradientView.setLayoutParams(rightGradientLayoutParams);

            RelativeLayout.LayoutParams leftGradientLayoutParams = (RelativeLayout.LayoutParams) leftGradientView.getLayoutParams();
            leftGradientLayoutParams.height = height;
            leftGradientLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            if (isPanorama) {
                leftGradientLayoutParams.leftMargin = (int) (padding / mScreenDensity);
            }
            leftGradientView.setLayoutParams(leftGradientLayoutParams);

            relativeLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * Moving to a higher index than the last tapped one scrolls to the row's bottom edge,
     * otherwise to its top. For example, a last tap of "2" and a position of 5 uses getBottom.
     */
    private void scrollToPosition(int position, View viewFound) {
        if (position > Integer.valueOf(mLastClickedPosition)) {
            mScrollView.scrollTo(0, viewFound.getBottom());
        } else {
            mScrollView.scrollTo(0, viewFound.getTop());
        }
    }

    /**
     * Removes the tap listener from both frames of each row, so a second tap cannot start another
     * animation or change the recorded position.
     */
    private void disableAllClicks() {
        int count = mLinearLayoutContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mLinearLayoutContainer.getChildAt(i);
            view.findViewById(R.id.first_frame_view).setOnClickListener(null);
            view.findViewById(R.id.second_frame_view).setOnClickListener(null);
        }
    }

    /**
     * Restores this view as the tap listener on both frames of each row.
     */
    private void enableAllClicks() {
        int count = mLinearLayoutContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mLinearLayoutContainer.getChildAt(i);
            view.findViewById(R.id.first_frame_view).setOnClickListener(this);
            view.findViewById(R.id.second_frame_view).setOnClickListener(this);
        }
    }

    /**
     * Plays the click animation on the tapped frame. Taps stay off from its start until 200 ms
     * after its end, when the menu closes, the host navigates to the recorded position and taps
     * come back.
     */
    private void animateView(final View view) {
        Animation clickAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.thumbnail_click_animation);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                disableAllClicks();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The no-argument Handler binds to the calling thread's looper, here the UI thread
                // that runs animation callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSectionClick(Integer.valueOf(mLastClickedPosition));
                        enableAllClicks();
                    }
                }, 200L);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(clickAnimation);
    }

    /**
     * Builds one double-frame row for every two section first pages. Even indexes start a new row
     * and fill its first frame; odd indexes fill the second frame of the row just added.
     */
    private void inflateSubViews(Context context) {
        final List<Page> sectionPages = mPDFPages.getSectionsFirstPages();

        View viewParent = null;
        for (int i = 0; i < sectionPages.size(); i++) {

            if (i % 2 == 0) {
                viewParent = LayoutInflater.from(context).inflate(R.layout.item_section_double, null);
                mLinearLayoutContainer.addView(viewParent);
            }

            if (viewParent != null) {
                Page page = sectionPages.get(i);
                setDataAndViews(viewParent, i, page);
            }
        }

        // With an odd count the last row has an empty second frame, which is hidden here. For
        // example, 5 sections make rows 0 to 2, and 5 / 2 = 2 picks the last row.
        if (sectionPages.size() % 2 == 1) {
            int position = sectionPages.size() / 2;
            View view = mLinearLayoutContainer.getChildAt(position);
            View secondFrame = view.findViewById(R.id.second_frame_view);
            secondFrame.setVisibility(INVISIBLE);
        }
    }

    /**
     * Picks the frame by the parity of i, tags it with i as a string, hides its selection overlay
     * and starts the thumbnail load.
     */
    private void setDataAndViews(View subView, int i, final Page page) {
        View viewToInflate;
        if (i % 2 == 0) {
            viewToInflate = subView.findViewById(R.id.first_frame_view);
        } else {
            viewToInflate = subView.findViewById(R.id.second_frame_view);
        }

        viewToInflate.setTag(String.valueOf(i));

        final ImageView imageView = (ImageView) viewToInflate.findViewById(R.id.item_section_image);
        final FrameLayout frameLayoutDots = (FrameLayout) viewToInflate.findViewById(R.id.section_dots);

        RelativeLayout relativeLayout = (RelativeLayout) viewToInflate.findViewById(R.id.rl_gradients_selection);
        relativeLayout.setVisibility(INVISIBLE);

        setGlide(page, imageView, frameLayoutDots, viewToInflate);
    }

    /**
     * Makes the frame tappable and loads its bitmap; once the bitmap arrives, the dots frame is
     * hidden and the image is shown.
     */
    private void setGlide(final Page page,
                          final ImageView imageView,
                          final View frameLayoutDots,
                          View viewToInflate) {

        if (viewToInflate != null) {
            viewToInflate.setOnClickListener(SectionsView.this);
        }

        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {

            // Failure count for this target; the same target is reused for every retry, so the
            // count persists across them.
            int tries = 0;

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                frameLayoutDots.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                try {
                    Log.d("newsapp", "onLoadFailed - page.getImageUrl(): " + page.getImageUrl());
                    Log.d("newsapp", "onLoadFailed - page.getFeedUrl(): " + page.getFeedUrl());
                    Log.d("newsapp", "onLoadFailed - page.getName(): " + page.getName());
                    L.i("ThumbnailsAdapter Can't download bitmap " + e.getMessage());
                    // After the first three failures tries is 1 to 3, so up to three extra remote
                    // loads run, and the fourth failure ends the attempts. Retries always use the
                    // URL, even when the first load came from a file.
                    tries++;
                    // retry loading from the remote url a limited number of times
                    if (tries < 4) {
                        Glide.with(imageView.getContext()).load(page.getImageUrl()).asBitmap().into(this);
                    }
                } catch (Exception ex) {
                    // Any exception from the logging or the retry is sent to Crashlytics together
                    // with the load failure's exception.
                    Crashlytics.logException(e);
                }
            }
        };

        String imagePath = page.getImageFilePath();
        // imagePath must be non-null; an empty path means there is no local copy, so the load
        // falls back to the URL.
        if (!imagePath.isEmpty()) {
            File imageFile = new File(imagePath);
            // A signature built from the file's modification time changes Glide's cache key when
            // the file is rewritten, so a stale cached bitmap is not shown.
            Glide.with(imageView.getContext())
                    .load(imageFile)
                    .asBitmap()
                    .signature(new StringSignature(String.valueOf(imageFile.lastModified())))
                    .into(target);
        } else {
            Glide.with(imageView.getContext()).load(page.getImageUrl()).asBitmap().into(target);
        }
    }
}
