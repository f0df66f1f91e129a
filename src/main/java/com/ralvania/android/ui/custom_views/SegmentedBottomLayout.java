/*
 * A bottom bar of three text-view segments whose click handling and highlight are driven from
 * outside. Callers attach or remove one shared click listener and dim two of the segments with
 * alpha. They call changeSegmentTextColor with the tapped view's id, and it uses mLastChosenTextId
 * to toggle the red highlight on and off. The hasClick methods report whether listeners are
 * currently attached.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.utils.L;

public class SegmentedBottomLayout extends LinearLayout {

    /**
     * Tag passed to the method-flow log calls.
     */
    private static final String TAG = "SegmentedBottomLayout";

    @BindView(R.id.tv_quick_navigation)
    protected TextView mTvQuickNavigation;

    @BindView(R.id.tv_musafim)
    protected TextView mTvMusafim;

    @BindView(R.id.tv_prior_papers)
    protected TextView mTvPriorPapers;

    /**
     * Set in init and used for color lookups; stays null in edit mode.
     */
    private Context mContext;

    /**
     * Id of the segment now shown in red, or 0 when none is.
     */
    private int mLastChosenTextId;

    /**
     * After this, each segment's hasClick method reports false.
     */
    public void disableClickForBottomLayoutButtons() {
        L.methodFlow(TAG, "disableClickForBottomLayoutButtons");
        mTvMusafim.setOnClickListener(null);
        mTvPriorPapers.setOnClickListener(null);
        mTvQuickNavigation.setOnClickListener(null);
    }

    /**
     * One listener serves all three segments, so it has to tell them apart by view id.
     */
    public void enableClickForBottomLayoutButtons(OnClickListener clickListener) {
        L.methodFlow(TAG, "enableClickForBottomLayoutButtons");
        mTvMusafim.setOnClickListener(clickListener);
        mTvPriorPapers.setOnClickListener(clickListener);
        mTvQuickNavigation.setOnClickListener(clickListener);
    }

    public void disableQuickviewAndSections() {
    }

    public void setDisableLookForMusafimAndQuickNav() {
    }

    public void setDisabledLookForMusafimAndQuickNav() {
        // Only the look changes; the listeners stay as they are, so the segments still receive
        // taps.
        mTvQuickNavigation.setAlpha(0.4f);
        mTvMusafim.setAlpha(0.4f);
    }

    public void setEnabledLookForMusafimAndQuickNav() {
        mTvQuickNavigation.setAlpha(1f);
        mTvMusafim.setAlpha(1f);
    }

    /**
     * Determine which text to make red, which will be determined based on id of the textview passed in
     * if selected then make red
     * If unselected make white again
     */
    public void changeSegmentTextColor(int chosenTextId) {
        // Tapping the highlighted segment again turns it white and clears the choice. Example:
        // tv_musafim then tv_musafim again makes it red, then white, with mLastChosenTextId back
        // to 0.
        if (chosenTextId == mLastChosenTextId) {
            switch (chosenTextId) {
                case R.id.tv_quick_navigation:
                    mTvQuickNavigation.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    break;
                case R.id.tv_musafim:
                    mTvMusafim.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    break;
                case R.id.tv_prior_papers:
                    mTvPriorPapers.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    break;
            }
            mLastChosenTextId = 0;
        } else {
            // Choosing a new segment makes it red, makes the other two white and records it; an id
            // matching no case changes no color and leaves the record as it was.
            switch (chosenTextId) {
                case R.id.tv_quick_navigation:
                    mTvQuickNavigation.setTextColor(ContextCompat.getColor(mContext, R.color.yediot_red));
                    mTvPriorPapers.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mTvMusafim.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mLastChosenTextId = R.id.tv_quick_navigation;
                    break;
                case R.id.tv_musafim:
                    mTvQuickNavigation.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mTvMusafim.setTextColor(ContextCompat.getColor(mContext, R.color.yediot_red));
                    mTvPriorPapers.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mLastChosenTextId = R.id.tv_musafim;
                    break;
                case R.id.tv_prior_papers:
                    mTvQuickNavigation.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mTvMusafim.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mTvPriorPapers.setTextColor(ContextCompat.getColor(mContext, R.color.yediot_red));
                    mLastChosenTextId = R.id.tv_prior_papers;
                    break;
            }
        }
    }

    /**
     * These reflect the last enable or disable call, since both set or clear the listeners.
     */
    public boolean tvQuickNavHasClick() {
        return mTvQuickNavigation.hasOnClickListeners();
    }

    public boolean tvSectionsHasClick() {
        return mTvMusafim.hasOnClickListeners();
    }

    public boolean tvPriorPapersHasClick(){
        return mTvPriorPapers.hasOnClickListeners();
    }


    public SegmentedBottomLayout(Context context) {
        this(context, null, 0);
    }

    public SegmentedBottomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor nothing is inflated or bound, and mContext stays null.
        if (!isInEditMode())
            init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.segmented_bottom_layout, this);

        // Binding needs the inflated children, so it comes after inflate.
        ButterKnife.bind(this);

        mContext = context;

    }
}
