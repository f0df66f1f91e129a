/*
 * A two-tab layout that switches between a download frame (tab 0) and a saved-papers frame (tab
 * 1), with its two text views acting as the tabs. The hosting context supplies the subscription
 * status and is told when the download tab is chosen. onClick drives toggleTVs for tab styling and
 * switchFragmentViews for frame visibility, and the shown tab is later read back from frame
 * visibility. Tab styling also depends on mIsOfflineMode, so setOfflineMode must come before
 * toggleTVs for it to take effect.
 */
package com.ralvania.android.ui.custom_views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.ui.paid_section.newspaper.interfaces.IFragmentsContainer;
import com.ralvania.android.utils.TrackerUtil;

public class PreviousPapersContainer extends RelativeLayout implements IFragmentsContainer, View.OnClickListener {

    /**
     * Callbacks the hosting context must provide; onSwitchToReadyForDownloadFrag runs before the
     * download tab is restyled.
     */
    public interface IPreviousFragmentsContext {
        void onSwitchToReadyForDownloadFrag();

        boolean userIsSubscribed();
    }

    @BindView(R.id.tv_ready_for_download)
    protected TextView mTVReadyForDownload;

    @BindView(R.id.tv_saved_papers)
    protected TextView mTVSavedPapers;

    @BindView(R.id.frame_saved_papers)
    protected FrameLayout mFrameSavedPapers;

    @BindView(R.id.frame_download_papers)
    protected FrameLayout mFrameDownloadPapers;


    /**
     * The constructing context, kept as its callback interface and also cast back to Activity for
     * color lookups.
     */
    private IPreviousFragmentsContext mReifier;
    /**
     * When true, toggleTVs always fades the download tab's text.
     */
    private boolean mIsOfflineMode;

    public PreviousPapersContainer(Context context) {
        this(context, null, 0);
    }

    public PreviousPapersContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviousPapersContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) throws ClassCastException {
        super(context, attrs, defStyleAttr);
        // In the layout editor nothing is inflated or bound, so the bound views stay null.
        if (!isInEditMode()) {
            // Whichever test passes, the cast that follows needs IPreviousFragmentsContext, and
            // toggleTVs later casts the same object to Activity, so the context has to be both.
            if (context instanceof Activity || context instanceof IPreviousFragmentsContext) {
                mReifier = (IPreviousFragmentsContext) context;
                init(context);
            }else {
                throw new ClassCastException();
            }
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.previous_papers_view, this);
        ButterKnife.bind(this);

        mTVReadyForDownload.setOnClickListener(this);
        mTVSavedPapers.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_ready_for_download:

                //Black text means this tab is already selected
                int color = mTVReadyForDownload.getTextColors().getDefaultColor();
                if (color == Color.BLACK) {
                    return;
                }

                // The early return above keeps the host from being notified again for a tab that
                // is already selected.
                mReifier.onSwitchToReadyForDownloadFrag();

                toggleTVs((byte) 0);
                switchFragmentViews((byte) 0);

                TrackerUtil.sendDownloadPdfScreen(v.getContext());
                break;
            // The saved tab has no selected check and does not notify the host, so every tap
            // restyles, reswitches and sends the tracking event.
            case R.id.tv_saved_papers:
                toggleTVs((byte) 1);
                switchFragmentViews((byte) 1);

                TrackerUtil.sendSavedPdfScreen(v.getContext());
                break;
        }
    }

    @Override
    public void disableContainerUI() {
        // Clearing the listeners makes both tabs ignore taps until enableContainerUI sets this
        // object back.
        mTVReadyForDownload.setOnClickListener(null);
        mTVSavedPapers.setOnClickListener(null);
    }

    @Override
    public void enableContainerUI() {
        mTVReadyForDownload.setOnClickListener(this);
        mTVSavedPapers.setOnClickListener(this);
    }

    public void setOfflineMode(boolean offline){
        mIsOfflineMode = offline;
    }

    public void toggleTVs(byte fragToShow) {
        // Values other than 0 and 1 change no tab style but still reach the fade check below.
        switch (fragToShow){
            case 0:
                mTVReadyForDownload.setBackgroundResource(R.drawable.rounded_rect_red_stroke_red_background_right);
                mTVReadyForDownload.setTextColor(Color.BLACK);

                mTVSavedPapers.setBackgroundResource(R.drawable.rounded_rect_red_stroke_black_background_left);
                mTVSavedPapers.setTextColor(ContextCompat.getColor((Activity) mReifier, R.color.yediot_red));

                break;
            case 1:
                mTVReadyForDownload.setBackgroundResource(R.drawable.rounded_rect_red_stroke_black_background_right);
                mTVReadyForDownload.setTextColor(ContextCompat.getColor((Activity) mReifier, R.color.yediot_red));

                mTVSavedPapers.setBackgroundResource(R.drawable.rounded_rect_red_stroke_red_background_left);
                mTVSavedPapers.setTextColor(Color.BLACK);
                break;
        }

        //Change download text color to red 20%
        if (!mReifier.userIsSubscribed() || mIsOfflineMode){
            // This overrides the black set for a selected download tab, so onClick's black check
            // then never treats that tab as selected.
            mTVReadyForDownload.setTextColor(ContextCompat.getColor((Activity) mReifier, R.color.yediot_red_twenty));
        }
    }

    public void switchFragmentViews(byte fragToShow) {
        // Values other than 0 and 1 leave both frames as they are.
        switch (fragToShow){
            case 0:
                mFrameDownloadPapers.setVisibility(VISIBLE);
                mFrameSavedPapers.setVisibility(GONE);
                break;
            case 1:
                mFrameDownloadPapers.setVisibility(GONE);
                mFrameSavedPapers.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Applies the same faded color toggleTVs uses, without touching backgrounds or the other tab.
     */
    public void setDownloadFadeColor() {
        mTVReadyForDownload.setTextColor(ContextCompat.getColor((Activity) mReifier, R.color.yediot_red_twenty));
    }

    /**
     * Only the download tab stops reacting; the saved tab keeps its listener.
     */
    public void disableDownloadTV() {
        mTVReadyForDownload.setOnClickListener(null);
    }

    public void enableDownloadTV() {
        mTVReadyForDownload.setOnClickListener(this);
    }

    /**
     * Ids of the frames in which the host places the download and saved fragments.
     */
    public int getFrameIdForDownloadFragment() {
        return R.id.frame_download_papers;
    }

    public int getFrameIdForSavedFragment() {
        return R.id.frame_saved_papers;
    }

    /**
     * Reports 1 only while the saved frame is visible; any other state, including both frames
     * hidden, reads as 0.
     */
    public byte getCurrentlyShowedFragment() {
        return (mFrameSavedPapers.getVisibility() == VISIBLE) ?
                (byte) 1 :
                (byte) 0;
    }

}
