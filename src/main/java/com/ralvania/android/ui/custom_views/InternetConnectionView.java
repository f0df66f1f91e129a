/*
 * Shows a banner when connectivity no longer matches the current mode and offers a switch: going
 * offline when the network is lost in online mode, or going online when it returns in offline
 * mode. The host Activity calls setMode, which shows the matching button and sends a tracking
 * event. onClick handles the close button and the two switch buttons. Closing sets a static
 * per-mode flag shared by all instances, so later setMode calls for that mode are ignored until
 * the static setters clear it. The view must be created from a BaseConnectivityActivity and starts
 * hidden.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.ui.base_screen.BaseConnectivityActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.TrackerUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InternetConnectionView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "InternetConnectionView";

    /**
     * Static, so a close in one screen silences that alert in every instance until a setter resets
     * it.
     */
    private static boolean sWasClosedClickedToGoOffline = false;
    private static boolean sWasClosedClickedToGoOnline = false;

    @BindView(R.id.internet_connection_message)
    protected TextView mInternetConnectionMessage;
    @BindView(R.id.internet_connection_message_detailed)
    protected TextView mInternetConnectionViewMessageDetailed;
    @BindView(R.id.tv_go_offline_mode)
    protected TextView mGoOfflineModeTV;
    @BindView(R.id.tv_go_online_mode)
    protected TextView mGoOnlineModeTV;
    @BindView(R.id.tv_close)
    protected TextView mCloseTV;

    private BaseConnectivityActivity mActivity;
    /**
     * True while the alert offers going online, i.e. after INTERNET_AVAILABLE_IN_OFFLINE_MODE.
     * onClick and setViewVisible use it to pick the tracking event.
     */
    private boolean mIsInOnlineMode;

    public static final int NO_DIALOG_MODE = 0;
    public static final int NO_INTERNET_IN_ONLINE_MODE = -20;
    public static final int INTERNET_AVAILABLE_IN_OFFLINE_MODE = -30;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NO_DIALOG_MODE, NO_INTERNET_IN_ONLINE_MODE, INTERNET_AVAILABLE_IN_OFFLINE_MODE})
    private @interface ConnectionViewMode {
    }

    public InternetConnectionView(Context context) {
        this(context, null);
    }

    public InternetConnectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InternetConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout preview has no real Activity, so the cast and inflation are skipped there.
        if (!isInEditMode()) {
            checkClassCastException(context);
            mActivity = (BaseConnectivityActivity) context;
            init();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InternetConnectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            checkClassCastException(context);
            mActivity = (BaseConnectivityActivity) context;
            init();
        }
    }

    private void checkClassCastException(Context context) {
        if (!(context instanceof BaseConnectivityActivity)) {
            // Fails early with a message instead of a bare cast failure on the next line.
            throw new ClassCastException("context using this view must extend BaseActivity");
        }
    }

    private void init() {
        // Inflates into this view and then binds the fields. setListeners needs the bound fields,
        // so this order is required.
        inflate(mActivity, R.layout.internet_connection_alert_view, this);
        ButterKnife.bind(this);
        setListeners();
        // Hidden until setMode asks to show it.
        setVisibility(View.GONE);
    }

    private void setListeners() {
        mGoOfflineModeTV.setOnClickListener(this);
        mCloseTV.setOnClickListener(this);
        mGoOnlineModeTV.setOnClickListener(this);
    }

    /* Method to set different modes */
    public void setMode(@ConnectionViewMode int connectionViewMode) {
        /* If alert view was closed and user has not internet connection while in online mode do nothing! */
        if (sWasClosedClickedToGoOffline && connectionViewMode == NO_INTERNET_IN_ONLINE_MODE ||
                /* If alert view was closed and user found internet while in offline mode do nothing! */
                sWasClosedClickedToGoOnline && connectionViewMode == INTERNET_AVAILABLE_IN_OFFLINE_MODE){
            // && binds tighter than ||. This returns when the offline alert was closed and the
            // mode is NO_INTERNET_IN_ONLINE_MODE, or when the online alert was closed and the mode
            // is INTERNET_AVAILABLE_IN_OFFLINE_MODE. NO_DIALOG_MODE always passes.
            return;
        }

        switch (connectionViewMode) {
            case NO_DIALOG_MODE:
                setViewGone();
                break;
            case NO_INTERNET_IN_ONLINE_MODE:
                // Shows only the go-offline button. The message texts are left as the layout or an
                // earlier setMode set them.
                mGoOfflineModeTV.setVisibility(View.VISIBLE);
                mGoOnlineModeTV.setVisibility(View.GONE);
                mIsInOnlineMode = false;
                setViewVisible();
                break;
            case INTERNET_AVAILABLE_IN_OFFLINE_MODE:
                if (mActivity != null) {
                    if (mActivity instanceof NewspaperActivityAbstract) {
                    }
                }
                mGoOfflineModeTV.setVisibility(View.GONE);
                mGoOnlineModeTV.setVisibility(View.VISIBLE);
                // Replaces both messages with the connection-detected texts.
                mInternetConnectionMessage.setText(R.string.internet_connection_detected_message);
                mInternetConnectionViewMessageDetailed.setText(R.string.internet_connection_detected_detailed_message);
                mIsInOnlineMode = true;
                setViewVisible();
                break;
        }
    }

    /* Show connection alert view as view group */
    private void setViewVisible() {
        setVisibility(View.VISIBLE);
        // A tracking event is sent on every call, even when the view was already visible.
        if (mIsInOnlineMode){
            TrackerUtil.sendOnlineAlertShowedEvent(mActivity);
        }else{
            TrackerUtil.sendOfflineAlertShowedEvent(mActivity);
        }
    }

    /* Hide connection alert view as view group */
    private void setViewGone() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                // Records the close for the current mode only, so the other mode's alert can still
                // appear.
                setVisibility(View.GONE);
                if (mIsInOnlineMode) {
                    sWasClosedClickedToGoOnline = true;
                    TrackerUtil.sendOnlineAlertClosedEvent(mActivity);
                } else {
                    sWasClosedClickedToGoOffline = true;
                    TrackerUtil.sendOfflineAlertClosedEvent(mActivity);
                }
                break;
            case R.id.tv_go_offline_mode:
                TrackerUtil.sendOfflineModeClickedEvent(mActivity);
                /* Launch Newspaper Offline mode */
                IntentUtil.getInstance().startNewsPaperOfflineMode();
                break;
            case R.id.tv_go_online_mode:
                TrackerUtil.sendOnlineModeClickedEvent(mActivity);
                /* Launch Newspaper Activity again in online mode */
                IntentUtil.getInstance().restartFromSplash();
                break;
        }
    }

    /**
     * Lets callers re-enable or suppress the offline alert for every instance.
     */
    public static void setClosedClickedGoOffline(boolean wasClosedClickedToGoOffline) {
        sWasClosedClickedToGoOffline = wasClosedClickedToGoOffline;
    }

    public static void setClosedClickedGoOnline(boolean wasClosedClickedToGoOnline) {
        sWasClosedClickedToGoOnline = wasClosedClickedToGoOnline;
    }
}
