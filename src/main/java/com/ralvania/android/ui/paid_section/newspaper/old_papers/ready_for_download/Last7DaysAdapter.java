/*
 * Feeds a horizontal carousel of recent newspaper issues. Each item shows a cover image that Glide
 * loads from the map value for its date key, a formatted date label, and a download, stop or watch
 * button chosen by whether that date is already in the archive. The constructor copies the map's
 * keys into a list and builds a parallel list of labels in the same order, so one position indexes
 * both. Item size is computed when the first view is created, from the height of the scroll view
 * stored in onAttachedToRecyclerView. Button taps reach the callbacks listener through the view
 * holder, and the holder exposes the download-state animations.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eyalbira.loadingdots.LoadingDots;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.ui.custom_views.CustomDiscreteScrollView;
import com.ralvania.android.ui.custom_views.SizeAwareImageView;
import com.ralvania.android.utils.AppRightUtils;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Last7DaysAdapter extends RecyclerView.Adapter<Last7DaysAdapter.Last7DaysItemVH> {

    private static final String TAG = Last7DaysAdapter.class.getSimpleName();
    private static final double DEFAULT_WIDTH_TO_HEIGHT_RELATION = 13.2 / 10;
    /**
     * Width is 10/13.2, about 0.758, of the image height; for example, a height of 660 px gives a
     * width of 500 px.
     */
    private static final double DEFAULT_HEIGHT_TO_WIDTH_RELATION = (double) 10 / 13.2;
    private SortedDatesTreeMap mSortedDatesTreeMap;
    /**
     * Map keys in the map's iteration order; an adapter position indexes this list and
     * mFormattedTextDatesList together.
     */
    private List<String> mImageDatesList;
    private List<String> mFormattedTextDatesList;
    private Last7DaysAdapterCallbacksListener mLast7DaysAdapterCallbacksListener;
    /**
     * Both stay 0 until onCreateViewHolder computes them, and later items then reuse the stored
     * values.
     */
    private int mImageHeight;
    private int mItemWidth;
    /**
     * Starts as true and is read when an item's image finishes loading, not when the item is
     * bound.
     */
    private boolean mIsConnected = true;
    /**
     * Set in onAttachedToRecyclerView; its measured height is the base for the item size.
     */
    private CustomDiscreteScrollView mDiscreteScrollView;

    /**
     * Builds both lists from the map. Any exception is swallowed. With a null map, the field
     * becomes null before keySet throws, so getItemCount reports 0.
     */
    Last7DaysAdapter(SortedDatesTreeMap archiveDatesTreeMap,
                     Last7DaysAdapterCallbacksListener last7DaysAdapterCallbacksListener) {
        mLast7DaysAdapterCallbacksListener = last7DaysAdapterCallbacksListener;
        // Empty defaults are assigned before the try, so the two lists are non-null even when the
        // try block fails early.
        mSortedDatesTreeMap = new SortedDatesTreeMap();
        mFormattedTextDatesList = new ArrayList<>();
        mImageDatesList = new ArrayList<>();
        try {
            mSortedDatesTreeMap = archiveDatesTreeMap;
            mImageDatesList = new ArrayList<>(archiveDatesTreeMap.keySet());
            for (String archiveDateString : mImageDatesList) {
                final String formattedDate = formatText(archiveDateString);
                mFormattedTextDatesList.add(formattedDate);
            }
        } catch (Exception e) {
        }
    }

    void setIsConnected(boolean isConnectedToInternetState) {
        mIsConnected = isConnectedToInternetState;
    }

    /**
     * Parses a yyyy-MM-dd key under the iw locale and returns the second word of the full weekday
     * name, then a space, then the date as dd.MM.yy. If the weekday name has only one word, the
     * prefix stays empty, a bug report is sent, and only the dd.MM.yy part is returned. An
     * unparseable key throws RuntimeException.
     */
    private String formatText(String archiveDate) {
        try {
            final Locale locale = new Locale("iw");
            final Date newsPaperDate = new SimpleDateFormat("yyyy-MM-dd", locale).parse(archiveDate);
            final SimpleDateFormat dayNumAndMonthFormat = new SimpleDateFormat("dd.MM.yy", locale);
            final SimpleDateFormat dayOfWeekNameFormat = new SimpleDateFormat("EEEE", locale);
            final String dayOfWeekName = dayOfWeekNameFormat.format(newsPaperDate);
            // Splits on single spaces, so a two-word weekday name gives an array of length 2 and
            // index 1 is its second word.
            final String[] dayNameSplit = dayOfWeekName.split(" ");
            String dayOfWeekNameString = "";
            if (dayNameSplit.length > 1) {
                dayOfWeekNameString = dayNameSplit[1] + " ";
            } else {
                AppRightUtils.reportBug("Error in archive, the date is: " + dayOfWeekName);
            }
            return dayOfWeekNameString + dayNumAndMonthFormat.format(newsPaperDate);
        } catch (ParseException e) {
            throw new RuntimeException("couldn't parse text ! " + e.getMessage());
        }
    }

    /**
     * The casts require the RecyclerView to be a CustomDiscreteScrollView and its context to be an
     * Activity; otherwise a ClassCastException is thrown.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        L.methodFlow(TAG, "onAttachedToRecyclerView");
        mDiscreteScrollView = (CustomDiscreteScrollView) recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
        final Activity activity = (Activity) recyclerView.getContext();
        final Point measuredScreenSize = new Point();
        final Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(measuredScreenSize);
    }

    @Override
    public Last7DaysItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        final View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_carousel_item_recycler, parent, false);
        // The size is computed on the first creation, and again only while a value is still 0.
        // This assumes the scroll view has been measured by then.
        if (mImageHeight == 0 || mItemWidth == 0) {
            setWidthAndHeightMembers(parent);
        }
        setViewsLayoutParams(mView);
        return new Last7DaysItemVH(mView);
    }

    /**
     * The image height is a share of the scroll view's measured height, picked by the screen-size
     * code: 0.68 for 200, 0.75 for 300, 0.77 for 400. Any other code leaves the height unchanged.
     * For example, code 300 with a measured height of 1000 gives height 750 and width
     * round(568.18) = 568.
     */
    private void setWidthAndHeightMembers(ViewGroup parent) {
        final int screenSize = ScreenSizeUtil.getScreenSize(parent.getContext().getApplicationContext());
        switch (screenSize) {
            case 200: {
                mImageHeight = (int) (0.68D * (double) mDiscreteScrollView.getMeasuredHeight());
            }
            break;
            case 300: {
                mImageHeight = (int) (0.75D * (double) mDiscreteScrollView.getMeasuredHeight());
            }
            break;
            case 400: {
                mImageHeight = (int) (0.77D * (double) mDiscreteScrollView.getMeasuredHeight());
            }
            break;
        }
        mItemWidth = (int) Math.round(mImageHeight * DEFAULT_HEIGHT_TO_WIDTH_RELATION);
    }

    /**
     * Edits the inflated layout params in place. The root and the white thumbnail get the item
     * width, and the thumbnail and the cover image get the image height. This relies on inflate
     * with a parent having created those params.
     */
    private void setViewsLayoutParams(View mView) {
        mView.getLayoutParams().width = mItemWidth;
        final View mDownloadWhiteThumbnail = mView.findViewById(R.id.image_thumbnail_carousel_item);
        mDownloadWhiteThumbnail.getLayoutParams().height = mImageHeight;
        mDownloadWhiteThumbnail.getLayoutParams().width = mItemWidth;
        mView.findViewById(R.id.size_aware_imageview_carousel_item).getLayoutParams().height = mImageHeight;
    }

    /**
     * Every bind resets the item to the loading state: dots and white thumbnail shown, buttons
     * hidden. This is needed because recycled holders may still show an earlier item's loaded
     * state. When the image loads, the listener shows the buttons and applies the current
     * connectivity. On failure nothing changes, so the item stays in the loading state. Returning
     * false lets Glide place the image into mPageIV itself.
     */
    @Override
    public void onBindViewHolder(Last7DaysItemVH holder, int position) {
        final String newsPaperDate = mImageDatesList.get(position);
        holder.setItemNewsPaperDate(newsPaperDate);
        // Checked on each bind, so an issue downloaded since the last bind shows the watch button.
        boolean isNewsPaperInArchive = PdfPagesArchiveManager.getInstance().isDateContainedInArchive(newsPaperDate);
        holder.setButtonsVisibility(isNewsPaperInArchive);
        final String imageUrl = mSortedDatesTreeMap.get(newsPaperDate);
        holder.mLoadingDots.setVisibility(View.VISIBLE);
        holder.mDownloadWhiteThumbnail.setVisibility(View.VISIBLE);
        holder.mButtonsContainerFL.setVisibility(View.GONE);
        Glide.with(holder.itemView.getContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        holder.mLoadingDots.setVisibility(View.GONE);
                        holder.mDownloadWhiteThumbnail.setVisibility(View.GONE);
                        holder.mButtonsContainerFL.setVisibility(View.VISIBLE);
                        holder.setConnectivity(mIsConnected);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.mPageIV);
        // Uses the same position as the date key, which relies on both lists having been built in
        // the same order.
        final String itemPageDate = mFormattedTextDatesList.get(position);
        holder.mItemDateTV.setText(itemPageDate);
    }

    /**
     * Counts the map's entries, not the lists, and returns 0 when the map is null.
     */
    @Override
    public int getItemCount() {
        return mSortedDatesTreeMap != null ? mSortedDatesTreeMap.size() : 0;
    }

    /**
     * Each callback receives the tapped holder, so the listener can read its date and call its
     * animation methods.
     */
    interface Last7DaysAdapterCallbacksListener {

        void onPageIVClick(Last7DaysItemVH last7DaysItemVH);

        void onDownloadTVClick(Last7DaysItemVH last7DaysItemVH);

        void onWatchTVClick(Last7DaysItemVH last7DaysItemVH);

        void onDownloadStoppedClick(Last7DaysItemVH last7DaysItemVH);
    }

    /**
     * Fields are filled by the ButterKnife binding class. The cover image gets its click listener
     * only through setConnectivity, never at bind time.
     */
    class Last7DaysItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.fl_whitebackground_when_downloading)
        View mWhiteOverlay;

        @BindView(R.id.size_aware_imageview_carousel_item)
        SizeAwareImageView mPageIV;

        @BindView(R.id.iv_done_image)
        ImageView mDoneIV;

        @BindView(R.id.fl_fade_to_black_overlay)
        View mFadeOverlay;

        @BindView(R.id.tv_paper_date_carousel_item)
        TextView mItemDateTV;

        @BindView(R.id.tv_download_old_papers)
        TextView mDownloadTV;

        @BindView(R.id.tv_stop_download_old_papers)
        TextView mStopDownloadTV;

        @BindView(R.id.tv_watch_archived_newspaper)
        TextView mWatchArchivedNewspaperTV;

        @BindView(R.id.loading_dots_carousel_item)
        LoadingDots mLoadingDots;

        @BindView(R.id.image_thumbnail_carousel_item)
        View mDownloadWhiteThumbnail;

        @BindView(R.id.fl_buttons_container)
        FrameLayout mButtonsContainerFL;

        private String mItemNewsPaperDate;

        Last7DaysItemVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The download button starts fully transparent, and setComponentsAlpha is what raises
            // it.
            mDownloadTV.setAlpha(0f);
        }

        /**
         * Applies one alpha to the date label, the download button and the watch button, but not
         * to the stop button.
         */
        void setComponentsAlpha(float newAlpha) {
            mItemDateTV.setAlpha(newAlpha);
            mDownloadTV.setAlpha(newAlpha);
            mWatchArchivedNewspaperTV.setAlpha(newAlpha);
        }

        void setOverlayColor(@ColorInt int color) {
            mFadeOverlay.setBackgroundColor(color);
        }

        /**
         * Only taps on the cover image are handled here, and they arrive only while
         * setConnectivity has registered this holder as the listener.
         */
        @Override
        public void onClick(View clickedView) {
            if (clickedView.getId() == R.id.size_aware_imageview_carousel_item) {
                mLast7DaysAdapterCallbacksListener.onPageIVClick(this);
            }
        }

        /* internal function to distinguish button taps from taps on the photo */
        @OnClick({R.id.tv_download_old_papers, R.id.tv_stop_download_old_papers, R.id.tv_watch_archived_newspaper})
        public void click(View view) {
            int i = view.getId();
            if (i == R.id.tv_download_old_papers) {
                mLast7DaysAdapterCallbacksListener.onDownloadTVClick(this);
            } else if (i == R.id.tv_stop_download_old_papers) {
                mLast7DaysAdapterCallbacksListener.onDownloadStoppedClick(this);
            } else if (i == R.id.tv_watch_archived_newspaper) {
                mLast7DaysAdapterCallbacksListener.onWatchTVClick(this);
            }
        }

        /**
         * Stores the date key that isNewsPaperInArchive checks against the archive.
         */
        void setItemNewsPaperDate(String date) {
            mItemNewsPaperDate = date;
        }

        String getItemNewsPaperDate() {
            return mItemNewsPaperDate;
        }

        /**
         * Alpha is reset to 1 in case an earlier fade left the stop button invisible.
         */
        void initStopDownloadButton() {
            mDownloadTV.setVisibility(View.GONE);
            mStopDownloadTV.setAlpha(1f);
            mStopDownloadTV.setVisibility(View.VISIBLE);
        }

        /**
         * Cancelling any running fade fires onAnimationCancel from disappearStopDownloadButton,
         * which hides the stop button and re-enables it.
         */
        void initStartDownloadButton() {
            mDownloadTV.setVisibility(View.VISIBLE);
            mStopDownloadTV.setVisibility(View.GONE);
            mStopDownloadTV.animate().cancel();
            mStopDownloadTV.setAlpha(1f);
        }

        /**
         * The stop button is disabled at once, so taps during the 550 ms fade do nothing. When the
         * fade ends or is cancelled, the button is hidden, reset to alpha 1 and re-enabled, so it
         * is ready to show again.
         */
        void disappearStopDownloadButton() {
            mStopDownloadTV.setEnabled(false);
            mStopDownloadTV.animate().alpha(0f).setDuration(550).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mStopDownloadTV.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mStopDownloadTV.setVisibility(View.GONE);
                    mStopDownloadTV.setAlpha(1f);
                    mStopDownloadTV.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mStopDownloadTV.setVisibility(View.GONE);
                    mStopDownloadTV.setAlpha(1f);
                    mStopDownloadTV.setEnabled(true);
                }
            }).start();
        }

        /**
         * Queries the archive each time it is called, rather than caching the result from bind
         * time.
         */
        boolean isNewsPaperInArchive() {
            return PdfPagesArchiveManager.getInstance().isDateContainedInArchive(mItemNewsPaperDate);
        }

        /**
         * Stop is always hidden here. An archived issue shows only watch, and any other issue
         * shows only download.
         */
        void setButtonsVisibility(boolean isNewsPaperInArchive) {
            if (isNewsPaperInArchive) {
                mDownloadTV.setVisibility(View.GONE);
                mStopDownloadTV.setVisibility(View.GONE);
                mWatchArchivedNewspaperTV.setVisibility(View.VISIBLE);
            } else {
                mDownloadTV.setVisibility(View.VISIBLE);
                mStopDownloadTV.setVisibility(View.GONE);
                mWatchArchivedNewspaperTV.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the overlay to 0.8 and fades the done icon in over 300 ms. When that ends, both the
         * icon and the overlay wait 1000 ms and then fade out over 300 ms. When the overlay's fade
         * ends, the buttons switch to watch, about 1.6 s after the start.
         */
        void animateDoneDownloadingSuccessfully() {
            mDoneIV.setAlpha(0f);
            mDoneIV.setVisibility(View.VISIBLE);
            mLoadingDots.setVisibility(View.GONE);
            mStopDownloadTV.setVisibility(View.GONE);
            mWhiteOverlay.setAlpha(0.8f);
            mDoneIV.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator doneAnimation) {
                    // Clearing the listener keeps this second icon animation from firing this
                    // callback again.
                    mDoneIV.animate().alpha(0f)
                            .setStartDelay(1000)
                            .setDuration(300)
                            .setListener(null);
                    mWhiteOverlay.animate().alpha(0f)
                            .setStartDelay(1000)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator hideDownloadingIV) {
                                    setWatchButton();
                                }
                            });
                }
            });
        }

        private void setWatchButton() {
            mWatchArchivedNewspaperTV.setVisibility(View.VISIBLE);
            mDownloadTV.setVisibility(View.GONE);
            mStopDownloadTV.setVisibility(View.GONE);
        }


        /**
         * Fades the loading dots and overlay out over 300 ms but leaves the buttons and view
         * visibility as they are.
         */
        void animateDoneDownloadingUnSuccessfully() {
            mLoadingDots.animate().alpha(0f)
                    .setDuration(300)
                    .setListener(null);
            mWhiteOverlay.animate().alpha(0f)
                    .setDuration(300)
                    .setListener(null);
        }

        /**
         * The dots start at alpha 0 and fade in while the overlay rises to 0.85, both over 300 ms.
         * The null listeners clear any listener left from an earlier animation on the same view.
         */
        void animateOnDownloadStarted() {
            mLoadingDots.setAlpha(0f);
            mLoadingDots.setVisibility(View.VISIBLE);
            mWhiteOverlay.animate().alpha(0.85f).setDuration(300).setListener(null);
            mLoadingDots.animate().alpha(1f).setDuration(300).setListener(null);
        }

        /**
         * When online, enables download, makes taps on the cover reach onClick, and uses the full
         * red color. When offline, disables download and uses the faded red color. The cover's
         * listener is removed only while the download button is visible, so when it is hidden, as
         * for an archived issue, an existing cover listener stays in place.
         */
        void setConnectivity(boolean connected) {
            if (connected) {
                mDownloadTV.setEnabled(true);
                mPageIV.setOnClickListener(Last7DaysItemVH.this);
                mDownloadTV.setTextColor(ContextCompat.getColor(mDownloadTV.getContext(), R.color.yediot_red));
            } else {
                mDownloadTV.setEnabled(false);
                if (mDownloadTV.getVisibility() == View.VISIBLE) {
                    mPageIV.setOnClickListener(null);
                }
                mDownloadTV.setTextColor(ContextCompat.getColor(mDownloadTV.getContext(), R.color.yediot_red_twenty));
            }
        }
    }
}
