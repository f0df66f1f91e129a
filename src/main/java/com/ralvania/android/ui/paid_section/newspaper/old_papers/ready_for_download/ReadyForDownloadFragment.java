/*
 * Shows recent newspaper dates in a looping carousel and lets the user download an issue, stop a
 * download, or open an issue. loadData fills the carousel from JSON cached under "last 7", or,
 * when online with no cache, from DataManager; updateUi then builds the adapter pair. Item clicks
 * arrive from Last7DaysAdapter and pass through a one-time Wi-Fi prompt to sendArchiveRequest. Its
 * listener drives the item animations, the activity's overlay, the scroll lock and the container
 * UI through the shared OldPaperArchiveRequestManager singleton. The host must be a
 * NewspaperActivityOnline, because several methods cast getActivity() to it.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.eyalbira.loadingdots.LoadingDots;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.providers.pdf_pages_providers.PdfPagesProvider;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.ui.custom_views.CustomDiscreteScrollView;
import com.ralvania.android.ui.custom_views.SizeAwareImageView;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.ui.paid_section.newspaper.interfaces.IFragmentsContainer;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.PreviousPapersFragment;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.DialogHelper;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.TrackerUtil;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the item callbacks, because updateUi passes this fragment to each new Last7DaysAdapter.
 */
public class ReadyForDownloadFragment extends PreviousPapersFragment implements Last7DaysAdapter.Last7DaysAdapterCallbacksListener {

    @BindView(R.id.discrete_scroll_view)
    CustomDiscreteScrollView mDiscreteScrollView;
    @BindView(R.id.progressbar_old_papers)
    LoadingDots mLoadingDotsForFragment;
    @BindView(R.id.ready_for_download_frag_root)
    RelativeLayout mRoot;

    /**
     * Optional; set through setContainerRef. Every use is null-checked, and the network branch of
     * loadData gives up when it is still null.
     */
    private IFragmentsContainer mContainer;

    private static final String TAG = "ReadyForDownloadFragment";
    /**
     * Both adapters stay null until updateUi runs. The inner adapter holds the items, and
     * mInfiniteScrollAdapter wraps it so the carousel loops.
     */
    private Last7DaysAdapter mLast7DaysAdapter;
    private InfiniteScrollAdapter mInfiniteScrollAdapter;

    public static ReadyForDownloadFragment newInstance() {
        return new ReadyForDownloadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ready_for_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        L.methodFlow(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before loadData, because loadData and updateUi use the bound views.
        ButterKnife.bind(this, view);
        loadData();
        setClearButtonIfDebug(view);
        // Has an effect only if loadData built the adapter synchronously from the cache. On the
        // network branch the adapter is still null here, so setDownloadEnabled does nothing.
        checkConnectivityOnCreate();
    }

    private void setClearButtonIfDebug(View view) {
    }

    @Override
    public void onDownloadTVClick(Last7DaysAdapter.Last7DaysItemVH last7DaysItemVh) {
            // The manager is a singleton, so a download running for any item blocks this one; an
            // already archived issue is ignored too.
            if (!OldPaperArchiveRequestManager.getInstance().isDownloading() && !last7DaysItemVh.isNewsPaperInArchive()) {
                checkIfNeedsWifiDialogOrDownload(last7DaysItemVh);
            }
    }

    @Override
    public void onPageIVClick(Last7DaysAdapter.Last7DaysItemVH last7DaysItemVh) {
            // An archived issue opens; otherwise a download starts unless one is already in
            // progress.
            if (last7DaysItemVh.isNewsPaperInArchive()) {
                checkIfPossibleToOpenNewspaper(last7DaysItemVh.getItemNewsPaperDate());
            } else {
                if (!OldPaperArchiveRequestManager.getInstance().isDownloading()) {
                    checkIfNeedsWifiDialogOrDownload(last7DaysItemVh);
                }
            }
    }

    @Override
    public void onWatchTVClick(Last7DaysAdapter.Last7DaysItemVH last7DaysItemVh) {
            checkIfPossibleToOpenNewspaper(last7DaysItemVh.getItemNewsPaperDate());
    }

    @Override
    public void onDownloadStoppedClick(Last7DaysAdapter.Last7DaysItemVH last7DaysItemVh) {
            // Asks the manager to stop with no state check, unlike stopDownloadingNewspaper.
            OldPaperArchiveRequestManager.getInstance().stopDownloadRequestByUser(getActivity());
    }

    public void setContainerRef(IFragmentsContainer container) {
        this.mContainer = container;
    }

    private void checkIfNeedsWifiDialogOrDownload(final Last7DaysAdapter.Last7DaysItemVH last7DaysItemVh) {
        // on the first download, offer to switch to wifi when not connected to it
        if (!SharedPreferenceWrapper.getBoolean("wifi")) {
            // The flag is saved before the Wi-Fi check, so the prompt appears at most once,
            // whichever button the user picks.
            SharedPreferenceWrapper.save("wifi", true);

            if (!DeviceUtil.isConnectedToWifi(getActivity())) {
                View.OnClickListener openWifiSettingsOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system Wi-Fi network picker; no download is sent on this path.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                };

                View.OnClickListener downloadOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // send the archiveRequest
                        sendArchiveRequest(last7DaysItemVh);
                    }
                };
                DialogHelper.showWifiForDownloadDialog(getActivity(), openWifiSettingsOnClickListener, downloadOnClickListener);
            } else {
                sendArchiveRequest(last7DaysItemVh);
            }
        } else {
            sendArchiveRequest(last7DaysItemVh);
        }
    }

    /**
     * Converts the item's date to the request format, attaches a listener tied to this view
     * holder, and starts the request. Each end callback undoes what onDownloadStarted locked.
     */
    private void sendArchiveRequest(final Last7DaysAdapter.Last7DaysItemVH last7DaysItemVH) {
        String formattedDate = formatDateToDownload(last7DaysItemVH.getItemNewsPaperDate());
        OldPaperArchiveRequestManager.getInstance().requestToArchive(formattedDate).listener(new OldPaperArchiveRequestManager.RequestListener() {

            private Toast mToast;

            @Override
            public void onNotEnoughMemory() {
                DialogHelper.showFullArchiveDialog(getActivity(), R.string.view_not_enough_space_title, R.string.view_not_enough_space_message);
            }

            @Override
            public void onTooMuchOldPapers() {
                DialogHelper.showFullArchiveDialog(getActivity(), 0, R.string.old_papers_full_archive_message);
            }

            @Override
            public void onReportProgress(int percentage) {
            }

            @Override
            public void onDownloadStarted() {
                // Locks the UI while downloading: it swaps in the stop button, draws the overlay,
                // disables the container and disables carousel scrolling.
                last7DaysItemVH.initStopDownloadButton();
                animateNewspaperOverlay(last7DaysItemVH);

                if (mContainer != null) mContainer.disableContainerUI();
                last7DaysItemVH.animateOnDownloadStarted();
                mDiscreteScrollView.disableScrolling();
            }

            @Override
            public void onDownloadSucceeded(PDFPages pdfPages) {
                hideTransparentRect();
                enableContainer();
                TrackerUtil.sendDownloadCompleteEvent(
                        getActivity(),
                        DateFormatUtil.getInstance().formatServerDateForAnalytics(pdfPages.getDate()));
                last7DaysItemVH.animateDoneDownloadingSuccessfully();
                mDiscreteScrollView.enableScrolling();
                // Asks mOtherFragmentInstance, inherited from PreviousPapersFragment, to reload
                // its data once the issue is archived.
                if (mOtherFragmentInstance != null) mOtherFragmentInstance.loadData();
            }

            @Override
            public void onDownloadError() {
                hideTransparentRect();
                last7DaysItemVH.animateDoneDownloadingUnSuccessfully();
                last7DaysItemVH.initStartDownloadButton();
                mDiscreteScrollView.enableScrolling();
                enableContainer();
            }

            @Override
            public void onDownloadStoppingStarted() {
                // Only hides the stop button; the UI stays locked until onDownloadStopped arrives.
                last7DaysItemVH.disappearStopDownloadButton();
            }

            @Override
            public void onDownloadStopped() {
                // Performs the same reset as onDownloadError.
                hideTransparentRect();
                last7DaysItemVH.animateDoneDownloadingUnSuccessfully();
                last7DaysItemVH.initStartDownloadButton();
                mDiscreteScrollView.enableScrolling();
                enableContainer();
            }
        }).start(getActivity());
    }

    private void enableContainer() {
        if (mContainer != null) {
            mContainer.enableContainerUI();
        }
    }

    /**
     * Strict parsing: "2017-08-09" becomes "2017/08/09", but "2017-13-01" is rejected because
     * leniency is off. Any parse failure becomes an unchecked RuntimeException, not a null result.
     */
    public String formatDateToDownload(String date) {
        //from "2017-08-09" to "2017/08/09"
        DateFormat input_dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        input_dateFormat.setLenient(false);
        DateFormat output_dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        output_dateFormat.setLenient(false);

        Date now = null;
        try {
            now = input_dateFormat.parse(date);
            String formattedDate = output_dateFormat.format(now);
            return formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
            throw new RuntimeException("Couldn't parse Date 1");
        }
    }

    /**
     * There are three paths. With an adapter already set on the current view, this only recentres. With JSON cached under
     * "last 7", the carousel is built from it without querying the network. Otherwise the map is
     * fetched only when online. Offline with no cache, the loading dots stay visible.
     */
    @Override
    public void loadData() {
        L.methodFlow(TAG, "loadData");
        // Only recentres when the scroll view still holds this exact wrapper. A fresh scroll view
        // without that adapter, for example after the view is recreated, is rebuilt instead.
        if (mInfiniteScrollAdapter != null && mDiscreteScrollView.getAdapter() == mInfiniteScrollAdapter) {
            setFirstPageCurrent();
        } else {
            String last7MapJson = SharedPreferenceWrapper.getString("last 7");
            if (!last7MapJson.isEmpty()) {
                // Gson needs the Type from the TypeToken to build a SortedDatesTreeMap from the
                // cached JSON.
                Type type = new TypeToken<SortedDatesTreeMap>() {
                }.getType();
                SortedDatesTreeMap last7DaysMap = new Gson().fromJson(last7MapJson, type);
                updateUi(last7DaysMap);

            } else {
                if (DeviceUtil.isOnline()) {
                    // The result can arrive after the fragment is detached or its views are
                    // unbound. Each guard then logs to Crashlytics and skips updateUi, so the
                    // loading dots stay on screen.
                    DataManager.getLast7NewsPapersDatesAndCovers(new PdfPagesProvider.OnLast7DaysMapReceivedListener() {
                        @Override
                        public void onDatesAndCoverLinksReceived(SortedDatesTreeMap last7DaysMap) {
                            if (isAdded()) {
                                if (mRoot == null) {
                                    L.e("mRoot is null");
                                    Crashlytics.logException(new Exception("null mRoot in DataManager.getLast7NewsPapersDatesAndCovers() in ReadyForDownloadFragment"));
                                    return;
                                }
                                if (mContainer == null) {
                                    L.e("mContainer is null");
                                    Crashlytics.logException(new Exception("null mContainer in DataManager.getLast7NewsPapersDatesAndCovers() in ReadyForDownloadFragment"));
                                    return;
                                }
                                updateUi(last7DaysMap);
                            }
                        }

                        @Override
                        public void onError() {
                            L.e(TAG, "couldn't get map");
                            Crashlytics.logException(new Throwable("couldn't get map, ready for download recycler is not loaded"));
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the loading dots, then creates a new inner adapter and wrapper on every call. It sets
     * them on the carousel, which scales the side items down to 80% around their centre and keeps
     * two extra items laid out beyond the visible ones.
     */
    private void updateUi(final SortedDatesTreeMap last7DaysMap) {
        mLoadingDotsForFragment.setVisibility(View.GONE);

        mLast7DaysAdapter = new Last7DaysAdapter(last7DaysMap, this);
        mInfiniteScrollAdapter = InfiniteScrollAdapter.wrap(mLast7DaysAdapter);
        mDiscreteScrollView.setAdapter(mInfiniteScrollAdapter);

        mDiscreteScrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        mDiscreteScrollView.setOffscreenItems(2);
        mDiscreteScrollView.addScrollListener(new Last7PapersListeners.ScrollListener());
        mDiscreteScrollView.addOnItemChangedListener(new Last7PapersListeners.OnItemChangedListener(mDiscreteScrollView));
    }

    @Override
    public void onDeleteAllPapersClickedConfirmed() {
        // After a deletion, recentres the carousel and rebinds the items so they pick up the new
        // archive state. Nothing happens before the adapter exists.
        if (mLast7DaysAdapter != null) {
            setFirstPageCurrent();
            mLast7DaysAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteNewspaperClickedConfirmed() {
        if (mLast7DaysAdapter != null) {
            setFirstPageCurrent();
            mLast7DaysAdapter.notifyDataSetChanged();
        }
    }

    public void stopDownloadingNewspaper() {
        // Throws when nothing is downloading or a stop is already underway, so callers must check
        // isDownloading first, as onDisconnectFromInternet does.
        if (OldPaperArchiveRequestManager.getInstance().isDownloading() && !OldPaperArchiveRequestManager.getInstance().isStopping()) {
            OldPaperArchiveRequestManager.getInstance().stopDownloadRequestByUser(getActivity());
        } else {
            // nothing is downloading or a stop was already requested
            throw new RuntimeException("don't stop already stopping download");
        }
    }

    /**
     * Computes the overlay rectangle across the full screen width. Its top is the date label's y
     * minus the container's y. Its bottom is the download label's bottom screen y minus 20dp: with
     * density 2, a label top of 900 and a height of 60, that gives 900 + 60 - 40 = 920.
     */
    private void animateNewspaperOverlay(Last7DaysAdapter.Last7DaysItemVH last7DaysItemVH) {
        View itemDateTV = last7DaysItemVH.mItemDateTV;
        SizeAwareImageView pageIV = last7DaysItemVH.mPageIV;
        // A zero spec is MeasureSpec.UNSPECIFIED, so the image is measured at its natural size.
        pageIV.measure(0, 0);
        final int[] itemDateLocation = new int[2];
        final int[] pageLocation = new int[2];
        final int[] containerLocation = ((NewspaperActivityOnline) getActivity()).getContainerLocationOnScreen();
        final int[] downloadLocation = new int[2];
        final int[] scrollLocation = new int[2];

        ((NewspaperActivityOnline) getActivity()).setShouldStopOverlayAnimation(false);
        itemDateTV.getLocationOnScreen(itemDateLocation);
        pageIV.getLocationOnScreen(pageLocation);
        last7DaysItemVH.mDownloadTV.getLocationOnScreen(downloadLocation);
        mDiscreteScrollView.getLocationOnScreen(scrollLocation);

        final float left = 0.0f;
        final int top = itemDateLocation[1] - containerLocation[1];

        final int right =  ScreenSizeUtil.getScreenWidthInPixels(getActivity());
        final int bottom =  downloadLocation[1] + last7DaysItemVH.mDownloadTV.getHeight() - (int) (20 * ScreenSizeUtil.getScreenDensity(getActivity()));


        ((NewspaperActivityOnline) getActivity()).animateTransparentRect(left, top, right, bottom, new NewspaperActivityOnline.GlobalLayoutListener() {
            @Override
            public void onLayoutFinished() {
                // hide the side menu once the overlay has been laid out
                ((NewspaperActivityOnline) getActivity()).setVisibilityToSideMenu(false);
            }
        });
    }

    private void hideTransparentRect() {
        NewspaperActivityOnline activity = (NewspaperActivityOnline) getActivity();
        // Download callbacks can arrive after the fragment is detached or the activity is closing,
        // so these checks return before touching the activity.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        activity.setShouldStopOverlayAnimation(true);
        activity.setVisibilityToSideMenu(true);
        activity.hideTransparentRect();
    }

    private void checkConnectivityOnCreate() {
        // Copies the current online state to the adapter; this is a no-op until updateUi has run.
        if (DeviceUtil.isOnline()) {
            setDownloadEnabled(true);
        } else {
            setDownloadEnabled(false);
        }
    }

    /**
     * Passes the connection state to the adapter and refreshes the items;
     * does nothing while {@link #mLast7DaysAdapter} is null.
     * @param downloadEnabled
     */
    public void setDownloadEnabled(boolean downloadEnabled) {
        // Notifies the wrapper rather than the inner adapter, so the carousel rebinds its visible
        // items.
        if (mLast7DaysAdapter != null) {
            mLast7DaysAdapter.setIsConnected(downloadEnabled);
            mInfiniteScrollAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If the clicked date is the one already loaded in the activity, toggles the papers view;
     * otherwise opens the newspaper for the clicked date.
     */
    private void checkIfPossibleToOpenNewspaper(String itemDate) {
        NewspaperActivityOnline activity = (NewspaperActivityOnline) getActivity();
        PDFPages currentNewspaperPdfPages = activity.getCurrentPdfPages();
        // "watch down" is saved on every call, and "watch old" only when the date is already
        // loaded.
        SharedPreferenceWrapper.save("watch down", true);
        // Compares the raw server date strings, so the item date and getDate() must share one
        // format.
        if (currentNewspaperPdfPages != null && itemDate.equals(currentNewspaperPdfPages.getDate())) {
            SharedPreferenceWrapper.save("watch old", true);
            activity.togglePapersForAlreadyLoadedDate();
        } else {
            openNewspaper(itemDate);
        }
    }

    private void openNewspaper(String itemNewspaperDate) {
        String formattedDate = DateFormatUtil.getInstance().formatServerDateForAnalytics(itemNewspaperDate);
        TrackerUtil.sendReadDownloadedPaperEvent(getActivity(), formattedDate);

        boolean fromSavedPapersOfDrawer;
        // Falls back to false when the host is absent or of another type. The new newspaper
        // activity is started before the current one is finished.
        if (getActivity() != null && getActivity() instanceof NewspaperActivityOnline) {
            fromSavedPapersOfDrawer = ((NewspaperActivityOnline) getActivity()).isFromSavedPapersInDrawer();
        } else {
            fromSavedPapersOfDrawer = false;
        }
        IntentUtil.getInstance().startNewspaperForDate(getContext(), "old_papers", itemNewspaperDate, fromSavedPapersOfDrawer, false);
        getActivity().finish();
    }

    public boolean isDownloading() {
        // A download that is being stopped counts as not downloading.
        return OldPaperArchiveRequestManager.getInstance().isDownloading()
                &&
                !OldPaperArchiveRequestManager.getInstance().isStopping();
    }

    public void setFirstPageCurrent() {
        L.d(TAG, "setFirstPageCurrent mInfiniteScrollAdapter " + mInfiniteScrollAdapter);
        if (mInfiniteScrollAdapter != null) {
            // Finds the wrapper position showing inner item 0 nearest the current position.
            // Nothing happens when that is already the current item.
            int closestItemShowingDate = mInfiniteScrollAdapter.getClosestPosition(0);
            boolean hasCurrentChanged = closestItemShowingDate != mDiscreteScrollView.getCurrentItem();
            if (hasCurrentChanged) {
                // reset old current
                Last7DaysAdapter.Last7DaysItemVH oldCurrent = (Last7DaysAdapter.Last7DaysItemVH) mDiscreteScrollView.getCurrentItemVH();
                // A holder can be null when its view is not laid out; the restyle is then skipped
                // but the scroll still happens.
                if (oldCurrent != null) {
                    oldCurrent.setComponentsAlpha(0f);
                    oldCurrent.setOverlayColor(ContextCompat.getColor(getActivity(), R.color.Last7PapersItemOverlay));
                }
                // draw the new current
                Last7DaysAdapter.Last7DaysItemVH newCurrent = (Last7DaysAdapter.Last7DaysItemVH) mDiscreteScrollView.getViewHolder(closestItemShowingDate);
                if (newCurrent != null) {
                    newCurrent.setComponentsAlpha(1f);
                    newCurrent.setOverlayColor(ContextCompat.getColor(getActivity(), R.color.Last7PapersCurrentItemOverlay));
                }
                // move the scrollView to the new current item
                mDiscreteScrollView.scrollToPosition(closestItemShowingDate);
            }
        }
    }

    public void onDisconnectFromInternet() {
        setDownloadEnabled(false);
        // Stops an active download that is not already stopping; the check avoids the exception
        // thrown by stopDownloadingNewspaper.
        if (isDownloading()) {
            stopDownloadingNewspaper();
        }
    }

    public void onConnectToInternet() {
        // Only re-enables downloads; a stopped download is not resumed.
        setDownloadEnabled(true);
    }
}
