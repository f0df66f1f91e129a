/*
 * Base activity for a newspaper reader that shows one issue's PDF pages in a swipeable pager, with
 * quick navigation, a sections panel and a previous-papers panel that slide over it. onCreate
 * picks the issue from the launch intent or stored preferences. Subclasses then call
 * configureMemberVariables and initAddressListAndViewPager, which fill mFileAddressList and build
 * the pager adapter, or start a download service that reports back through stopService. Pager
 * items run in reverse page order, so item i shows printed page mTotalPages - i, and every page
 * jump converts between the two. The current page and paper date are saved to shared preferences
 * as the reader moves.
 */
package com.ralvania.android.ui.paid_section.newspaper.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.radaee.pdf.Global;
import com.radaee.reader.PDFLayoutView;
import com.radaee.view.PDFLayout;
import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashItem;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.data_layer.services.interfaces.IServiceDelegate;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.base_screen.BaseConnectivityActivity;
import com.ralvania.android.ui.custom_views.EndlessScroller;
import com.ralvania.android.ui.custom_views.InternetConnectionView;
import com.ralvania.android.ui.custom_views.OverlayWithHoleImageView;
import com.ralvania.android.ui.custom_views.PageCounterTextView;
import com.ralvania.android.ui.custom_views.PdfPager;
import com.ralvania.android.ui.custom_views.PreviousPapersContainer;
import com.ralvania.android.ui.custom_views.SegmentedBottomLayout;
import com.ralvania.android.ui.menu.SideMenuView;
import com.ralvania.android.ui.paid_section.newspaper.adapters.PdfPagerAdapter;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers.SavedPapersFragment;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.IQuickNavigation;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.QuickNavigationView;
import com.ralvania.android.ui.paid_section.newspaper.sections.ISections;
import com.ralvania.android.ui.paid_section.newspaper.sections.SectionsView;
import com.ralvania.android.utils.AppFlyerUtils;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.Preconditions;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the listener callbacks for quick navigation, sections, pager paging, clicks, the
 * download service and PDF layout events, so every one of these sources reports into this
 * activity's shared fields.
 */
public abstract class NewspaperActivityAbstract extends BaseConnectivityActivity implements IQuickNavigation, ISections,
                                                            ViewPager.OnPageChangeListener, View.OnClickListener, IServiceDelegate, PDFLayoutView.PDFLayoutListener {

    @BindView(R.id.internet_connection_view_newspaper)
    protected InternetConnectionView mInternetConnectionView;
    @BindView(R.id.activity_newspaper_toolbar_rad)
    protected Toolbar mToolbar;
    @BindView(R.id.activity_newspaper_main_data_rad)
    protected RelativeLayout mTopHierarchyContainer;
    @BindView(R.id.activity_newspaper_pdf_pager)
    protected PdfPager mPdfPager;
    @BindView(R.id.quick_nav_view)
    protected QuickNavigationView mQuickNavView;
    @BindView(R.id.activity_newspaper_news_flash_rad)
    protected HorizontalScrollView mNewsFlashScroller;
    @BindView(R.id.activity_newspaper_sections_rad)
    protected SectionsView mSectionsView;
    @BindView(R.id.activity_newspaper_side_menu_rad)
    protected SideMenuView mSideMenu;
    @BindView(R.id.segmented_bottom_layout)
    protected SegmentedBottomLayout mSegmentView;
    @BindView(R.id.newspaper_empty_fragment_rad)
    protected TextView mTvPaperNotAvailable;
    @BindView(R.id.newspaper_drawer_layout_rad)
    protected DrawerLayout mDrawer;
    @Nullable
    protected PDFPages mPdfPages;
    @BindView(R.id.activity_newspaper_news_flash_title_rad)
    protected View mNewsFlashTitle;
    @BindView(R.id.previous_papers_container)
    protected PreviousPapersContainer mPreviousPapersContainer;

    /**
     * Tag under which the saved-papers fragment is added in configureMemberVariables.
     */
    protected final String SAVED_PAPERS_FRAGMENT_TAG = "savedPapers";

    @BindView(R.id.image_view_overlay)
    protected OverlayWithHoleImageView mOverlayImageView;
    @BindView(R.id.purchase_fragments_container)
    protected LinearLayout mPurchaseFragmentsContainer;

    /**
     * Holds the endless scroller for the news flash ticker; this class never assigns it.
     */
    protected EndlessScroller mEndlessScroller;
    /**
     * The download loader, which must be assigned before initAddressListAndViewPager runs because
     * that method dereferences it without a null check.
     */
    protected MainLoader mMainLoader;

    /**
     * Intent started by initAddressListAndViewPager when today's paper lacks local files; it must
     * be set before then.
     */
    protected Intent mServiceIntent;
    /**
     * Connection passed to unbindService in onDestroy, so the service must have been bound with it
     * first.
     */
    protected ServiceConnection mServiceConnection;
    /**
     * Pager data source in pager order, which is reversed for a full local paper; setMaxPageCount
     * fills it with null placeholders until real pages are assigned.
     */
    protected List<Page> mFileAddressList = new ArrayList<>();

    protected ObjectAnimator mObjectAnimator;

    /**
     * Which bottom panel is open; none or quickNavigation count as the pager being visible for
     * saving the last viewed page.
     */
    protected BottomLayouts mCurrentlyClickedLayoutButton = BottomLayouts.none;

    protected int mHeightAnimationForFullScreen;
    protected String mCurrentFormattedNewspaperDate;
    /**
     * Pager index to open at, or -1 when the intent requested no start page.
     */
    protected int mRequestedStartPage = -1;
    /**
     * Set when the last-viewed-page popup would have shown while the old-papers or sections panel
     * was open, so it can be shown later.
     */
    protected boolean mDeferLastViewedPagePopup;
    /**
     * Pager index (not printed page number) of the page being read; defaults to 1 until restored
     * or changed by paging.
     */
    protected int mLastViewedPage = 1;

    @BindView(R.id.activity_newspaper_page_count_viewer_rad)
    protected PageCounterTextView mPageCounter;

    /**
     * Stays -1 until setMaxPageCount or initAddressListAndViewPager sets it; it is 1 whenever the
     * reader may only see one page.
     */
    protected int mTotalPages = -1;
    /**
     * Read by removeQuickNav to decide whether a blank tap must close quick navigation.
     */
    protected boolean mIsQuickNavOpen;
    protected SavedPapersFragment mSavedPapersFragment;

    protected boolean mShouldGoToLastViewedPageInPreviousPaper;
    protected int mLastViewedPageInPreviousPaper;
    protected IEndlessScroller mScrollListener;
    protected boolean mIsFirstOpenFromSideMenuOutside = true;
    @BindView(R.id.tv_title_newspaper)
    protected TextView mTvTitleNewspaper;
    protected PdfPagerAdapter mPDFPagerAdapter;
    protected boolean mIsSideMenuNavigationMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The date must be resolved before getPdfPages, which compares the last viewed paper date
        // with mCurrentFormattedNewspaperDate.
        super.onCreate(savedInstanceState);
        formatCurrentNewspaperDate();
        mPdfPages = getPdfPages();
        // The layout has to be inflated before ButterKnife binds the annotated views.
        setContentView(R.layout.newspaper_rad_activity);
        ButterKnife.bind(this);
        // Initializes the Radaee PDF library before any PDF page views are built; onDestroy pairs
        // it with Global.RemoveTmp.
        Global.Init(this);
        setTrackingEvents();
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onDestroy() {
        L.methodFlow(TAG, "onDestroy");

        // Releases the download service binding made with mServiceConnection.
        unbindService(mServiceConnection);
        Global.RemoveTmp();
        super.onDestroy();

        // Detaches this listener and the adapter from the pager, then lets the adapter free its
        // own resources.
        if (mPdfPager != null) {
            mPdfPager.removeOnPageChangeListener(this);
            mPdfPager.setAdapter(null);
            mPdfPager.removeAllViews();
        }

        if (mPDFPagerAdapter != null) {
            mPDFPagerAdapter.destroy();
        }
    }

    /**
     * Saves the current pager item as the last viewed page, records whether today's paper was
     * open, and resets the adapter's PDF layouts, for a subclass to call while the activity stops.
     */
    protected void stoppingProcess() {
        if (mPdfPager != null) {
            mLastViewedPage = mPdfPager.getCurrentItem();
            saveLastViewedPageIfNeeded(mLastViewedPage);
        }

        if (mPdfPages != null) {
            SharedPrefsUtil.getInstance().saveWasInTodaysNewspaper(NewspaperActivityAbstract.this, mPdfPages.isTodayNewsPaper());
        }

        if (mPDFPagerAdapter != null) {
            mPDFPagerAdapter.setStatusNoneOnPdfLayout();
        }
    }

    protected void initToolbar() {
        L.methodFlow(TAG, "initToolbar");
        mToolbar.setNavigationIcon(R.drawable.ic_action_menu);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
    }

    // Initialize all NON static member variables
    protected void configureMemberVariables() {
        // The saved-papers fragment is created and added only once, into the frame the
        // previous-papers container provides.
        if (mSavedPapersFragment == null) {
            mSavedPapersFragment = SavedPapersFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(mPreviousPapersContainer.getFrameIdForSavedFragment(), mSavedPapersFragment, SAVED_PAPERS_FRAGMENT_TAG).commit();
        }
        // Full screen height in pixels, used as the travel distance for full-screen panel
        // animations.
        mHeightAnimationForFullScreen = ScreenSizeUtil.getScreenHeightInPixels(this);

        // These steps run in order: the page count needs mPdfPages, and the previous-paper values
        // below read mLastViewedPage after setupLastViewedPage has restored it.
        initRequestedStartPageFromOpenPdf();

        L.d(TAG, "mRequestedStartPage = " + mRequestedStartPage);
        setMaxPageCount();

        setupLastViewedPage();

        // mLastViewedPageInPreviousPaper depends on this flag, so the flag has to be computed
        // first.
        mShouldGoToLastViewedPageInPreviousPaper = shouldGoToLastViewedPageInPreviousPaper();
        mLastViewedPageInPreviousPaper = getLastViewedPageInPreviousPaper();

    }

    private void initRequestedStartPageFromOpenPdf() {
        L.d(TAG, "initRequestedStartPageFromOpenPdf");
        // The intent's page number counts from the front, while the pager is reversed, so it is
        // converted only when the stored links date matches this paper's date; for 20 pages a
        // requested 0 becomes index 19 and 5 becomes 14.
        mRequestedStartPage = getIntent().getIntExtra("requested_start_page_number", -1);
        if (mPdfPages != null && isPdfLinksUpdated() && mRequestedStartPage != -1) {
            mRequestedStartPage = mPdfPages.getPagesCount() - mRequestedStartPage - 1;
        }
    }

    private boolean isPdfLinksUpdated() {
        // Requires a loaded paper; true only when the date of the stored PDF links equals this
        // paper's date.
        Preconditions.checkNotNull(mPdfPages);
        return SharedPrefsUtil.getInstance().getPdfPagesLinksDate().equals(mPdfPages.getDate());
    }

    /**
     * True only for a non-today paper opened with the go-to flag, meaning the reader should return
     * to where they were in an older issue.
     */
    private boolean shouldGoToLastViewedPageInPreviousPaper() {
        return mPdfPages != null &&
                !mPdfPages.isTodayNewsPaper() &&
                getIntent().getBooleanExtra("go to", false);
    }

    /**
     * Returns the restored last viewed page when returning to an old paper, otherwise -1.
     */
    private int getLastViewedPageInPreviousPaper() {
        if (mShouldGoToLastViewedPageInPreviousPaper) {
            return mLastViewedPage;
        }
        return -1;
    }

    /**
     * The popup applies only to today's paper; if a stored preference asks for it while the
     * old-papers or sections panel is open, it is deferred through mDeferLastViewedPagePopup and
     * false is returned.
     */
    protected boolean shouldDisplayLastViewedPagePopup() {
        if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) {
            boolean shouldDisplayLastViewedPagePopup = SharedPrefsUtil.getInstance().shouldDisplayLastViewedPagePopup(this);
            if (shouldDisplayLastViewedPagePopup && (mCurrentlyClickedLayoutButton == BottomLayouts.oldPapers || mCurrentlyClickedLayoutButton == BottomLayouts.musafim)) {
                mDeferLastViewedPagePopup = true;
                return false;
            } else {
                return shouldDisplayLastViewedPagePopup;
            }
        } else {
            return false;
        }
    }

    protected void setupLastViewedPage() {
        L.methodFlow(TAG, "setupLastViewedPage");
        // Minutes since the newspaper was last exited; for example an exit 9 minutes ago gives 9,
        // so the stored page is restored.
        long lastActivityExitTime = SharedPrefsUtil.getInstance().getNewspaperExitTime(this);
        long currentTime = System.currentTimeMillis();
        int timeAwayOnInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentTime - lastActivityExitTime);
        boolean shouldGoToLastViewedPage = shouldGoToLastViewedPageInTodaysPaper();
        boolean showLastViewedPagePopup = shouldDisplayLastViewedPagePopup();
        // The stored page replaces the default of 1 when a go-to was requested, the popup is due,
        // or the reader left 10 minutes ago or less.
        if (shouldGoToLastViewedPage || showLastViewedPagePopup || timeAwayOnInMinutes <= 10) {
            mLastViewedPage = SharedPrefsUtil.getInstance().getLastViewedPageNumber(this);
        }
        L.i(TAG, "got lastViewedPage " + mLastViewedPage);
    }

    /**
     * True only when today's paper is open and the intent carries the go-to flag.
     */
    protected boolean shouldGoToLastViewedPageInTodaysPaper() {
        return mPdfPages != null &&
                mPdfPages.isTodayNewsPaper() &&
                getIntent().getBooleanExtra("go to", false);
    }

    public abstract void loadTodayNewsPaper();

    protected abstract void goBackToPreviousPapersSection();

    private void setMaxPageCount() {
        L.methodFlow(TAG, "setMaxPageCount, setting to - " + mTotalPages);
        // Rebuilds the list as mTotalPages null placeholders, for example 24 nulls for a 24-page
        // paper a subscriber may read, or a single null otherwise.
        mFileAddressList.clear();
        if (ableToViewFullPaper() && mPdfPages != null) {
            mTotalPages = mPdfPages.getPagesCount();
        } else {
            mTotalPages = 1;
        }
        for (int i = 0; i < mTotalPages; ++i) {
            mFileAddressList.add(null);
        }
    }

    /**
     * Disables paging while the quick navigation is open and enables it again when it closes.
     *
     * @param block true to block paging, false to allow it.
     */
    protected void blockPaperTouch(boolean block) {
        // Recorded so removeQuickNav knows quick navigation is open.
        mIsQuickNavOpen = block;

        if (block) {
            mPdfPager.disablePaging();
        } else {
            mPdfPager.enablePaging();
        }
    }

    /**
     * Reverses the opening steps: collapses the view, unblocks paging and moves the page counter
     * back.
     */
    protected void closeQuickNavigationLayout() {
        animateQuickNavigationView(false);
        blockPaperTouch(false);
        mPageCounter.setNewParamsAndViewLocation(false);
        mPdfPager.enablePaging();
    }

    protected void animateQuickNavigationView(boolean asItemSelected) {
        // Converts the pager index to the quick-nav item in front-to-back order; with 20 pages,
        // item 0 maps to 19.
        int whichItemToScrollTo = mTotalPages - mPdfPager.getCurrentItem() - 1;
        mQuickNavView.animateOpenClose(whichItemToScrollTo, asItemSelected);
    }

    protected abstract void animateViewFullScreen(boolean isForward, View view);

    protected abstract void decideFragmentAfterAnimation();

    protected boolean ableToViewFullPaper() {
        // A non-empty date extra means an older issue was opened, and any user may read those in
        // full.
        String extraDateForOldPaper = getIntent().getStringExtra("date");

        return UserAccountHelper.isUserSubscribed() ||
               (extraDateForOldPaper != null && !extraDateForOldPaper.isEmpty());
    }

    // region Tracking

    private void setTrackingEvents() {
        // 1. Screen
        TrackerUtil.getInstance().sendScreen(this, "/Paper/FrontPage/date=" + TrackerUtil.getFormattedCurrentDate());

        // 2. Events
        AppFlyerUtils.sendEvent("open_newspaper", null);
    }

    // endregion

    protected void formatCurrentNewspaperDate() {
        // Uses the intent's date when present, otherwise today as yyyy-MM-dd.
        String dateFromIntent = getIntent().getStringExtra("date");
        if (dateFromIntent != null && !dateFromIntent.isEmpty()) {
            mCurrentFormattedNewspaperDate = dateFromIntent;
        } else {
            mCurrentFormattedNewspaperDate = DateFormatUtil.getInstance().formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        }
    }

    protected PDFPages getPdfPages() {
        // Source order: an explicit date extra first, then the last viewed paper when a go-to is
        // requested and it differs from the current date, otherwise today's pages kept in
        // preferences.
        String dateFromIntent = getIntent().getStringExtra("date");
        String lastViewedPaperDate = SharedPrefsUtil.getInstance().getLastViewedPaperDate(this);
        if (dateFromIntent != null && !dateFromIntent.isEmpty()) {
            return PdfPagesArchiveManager.getInstance().getPdfPagesByDate(dateFromIntent);
        } else if (getIntent().getBooleanExtra("go to", false) &&
                lastViewedPaperDate != null &&
                !lastViewedPaperDate.equals(mCurrentFormattedNewspaperDate)) {
            return PdfPagesArchiveManager.getInstance().getPdfPagesByDate(lastViewedPaperDate);
        }
        return getTodayPdfPagesFromSharedPrefs();
    }

    protected PDFPages getTodayPdfPagesFromSharedPrefs() {
        return SharedPreferenceWrapper.getTodayPdfPages();
    }

    protected void initAddressListAndViewPager() {
        L.methodFlow(TAG, "initAddressListAndViewPager");

        // With no paper loaded there is nothing to page through, and the pager stays unset.
        if (mPdfPages == null) {
            return;
        }

        // Raw page list in the paper's own order, used when no download is running.
        List<Page> tmpFileAddressList = mPdfPages.getPages();

        if (ableToViewFullPaper()) {
            // 1. If user can view the full paper (subscriber or old NP), mTotalPages = getPagesCount
            mTotalPages = mPdfPages.getPagesCount();

            // For today's paper a running download takes priority, and the pager is built from the
            // loader's list as it fills.
            if (mPdfPages.isTodayNewsPaper() && mMainLoader.isInDownloadProcess()) {
                // 1. Give priority to current downloads:
                mFileAddressList = mMainLoader.getAddressList();
                initPager();
            } else if (mPdfPages.isAllFilesExistsInFolder()) {
                setFileAddressListAndReverse(tmpFileAddressList);
                initPager();
            } else if (mPdfPages.isTodayNewsPaper()) {
                // Today's paper without all local files: start the download service
                startService(mServiceIntent);
            }
        } else {
            // If user cannot view the full paper (subscriber or old NP), this means we can only show one page:
            mTotalPages = 1;

            // A preview shows a single page, using the loader's list if a download is running and
            // the raw list otherwise, without reversing.
            if (mMainLoader.isInDownloadProcess()) {
                mFileAddressList = mMainLoader.getAddressList();
            } else {
                mFileAddressList = tmpFileAddressList;
            }
            initPager();
        }
    }

    public void setFlashTickerVisibility(boolean display) {
        L.methodFlow(TAG, "setFlashTickerVisibility");
        // The ticker and its title always share one visibility, and the pager is refreshed
        // afterwards because the space it has changes.
        int visibility = display ? View.VISIBLE : View.GONE;
        mNewsFlashScroller.setVisibility(visibility);
        mNewsFlashTitle.setVisibility(visibility);

        refreshViewPager();
    }

    private void refreshViewPager() {
        // Does nothing before initPager has created an adapter.
        if (mPDFPagerAdapter != null) {
            mPDFPagerAdapter.notifyDataSetChanged();
        }
    }

    private void setFileAddressListAndReverse(List<Page> list) {
        L.methodFlow(TAG, "setFileAddressListAndReverse");

        L.i("Newspaper total pages " + mTotalPages);
        // Keeps the passed list and reverses it in place so the last page comes first in the
        // pager.
        mFileAddressList = list;
        Collections.reverse(mFileAddressList);
    }

    public int getLastViewedPage() {
        L.methodFlow(TAG, "getLastViewedPage");
        return mLastViewedPage;
    }

    protected void initPager() {
        L.methodFlow(TAG, "initPager");

        // An empty list shows the paper-not-available message and hides the page counter, leaving
        // no adapter.
        if (mFileAddressList.isEmpty()) {
            L.d(TAG, "init pager mFileAddressList is empty. returning.");
            mTvPaperNotAvailable.setVisibility(View.VISIBLE);
            mPageCounter.setVisibility(View.GONE);
            return;
        }

        // Before API 18 the page counter's layout parameters are reset here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mPageCounter.setNewParamsAndViewLocation(false);
        }
        mTvPaperNotAvailable.setVisibility(View.GONE);

        // A new adapter is built from the current list each time, replacing any earlier one.
        mPDFPagerAdapter = new PdfPagerAdapter(mFileAddressList, this);
        mPdfPager.setAdapter(mPDFPagerAdapter);

        // A shown pager marks the current PDF version and date as seen.
        handleLastVersionAndDateSeen();
    }

    protected void saveLastViewedPageIfNeeded(int lastViewedPage) {
        // Saves only while the pager is visible and a paper is loaded; the saved value is a pager
        // index, stored with the paper's date.
        if (isPagerShowing() && mPdfPages != null) {
            SharedPrefsUtil.getInstance().saveLastViewedPageNumber(this, lastViewedPage);
            SharedPrefsUtil.getInstance().saveLastViewedPaperDate(this, mPdfPages.getDate());
        }
    }

    public boolean isPagerShowing() {
        // The pager counts as showing unless the old-papers or sections panel is open.
        return !(mCurrentlyClickedLayoutButton == BottomLayouts.oldPapers || mCurrentlyClickedLayoutButton == BottomLayouts.musafim);
    }

    /**
     * The bottom bar's panels; none means no panel is open.
     */
    enum BottomLayouts {musafim, oldPapers, quickNavigation, none}

    protected void handleLastVersionAndDateSeen() {
        // Update current version and date as 'seen'
        String pdfPagesVersion = SharedPrefsUtil.getInstance().getPdfPagesVersion(this);
        // Copies the current PDF version and date into the last-seen keys.
        String pdfPagesDate = SharedPrefsUtil.getInstance().getCurrentPdfPagesDate(this);
        SharedPrefsUtil.getInstance().saveLastPdfVersionSeen(this, pdfPagesVersion);
        SharedPrefsUtil.getInstance().saveLastPdfDateSeen(this, pdfPagesDate);
    }

    public void setVisibilityToSideMenu(boolean shouldShow) {
        L.methodFlow(TAG, "setVisibilityToSideMenu");
        if (mDrawer != null) {
            // Hiding the side menu locks the drawer closed; showing it unlocks it.
            mDrawer.setDrawerLockMode(!shouldShow ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void toggleOldPapers() {
        // Highlights the previous-papers segment before toggling its panel.
        mSegmentView.changeSegmentTextColor(R.id.tv_prior_papers);
        toggleBottomBarLayouts(BottomLayouts.oldPapers);
    }

    @Override
    public void OnPDFOpenURI(String url) {
    }

    @Override
    public void OnPDFOpenAttachment(String fileName) {
    }

    @Override
    public void OnPDFOpenMovie(String fileName) {
    }

    @Override
    public void OnPDFOpenSound(int[] data, String fileName) {
    }

    @Override
    public void OnPDFOpen3D(String fileName) {
    }

    @Override
    public void OnPDFOpenJS(String script) {
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayoutView view, PDFLayout doc, float x, float y) {
        // A double tap resets zoom and returns false.
        view.setScaleToDefault();
        return false;
    }

    @Override
    public void OnPDFPageChanged(int pageno) {
    }

    @Override
    public void OnPDFSelectEnd(String text) {
    }

    @Override
    public void OnPDFZoomStart() {
    }

    @Override
    public void OnPDFZoomEnd() {
    }

    @Override
    public void OnPDFBlankTapped() {
        // A tap on blank space closes quick navigation if it is open.
        removeQuickNav();
    }

    @Override
    public void OnPDFPageModified(int pageno) {
    }

    protected String getCallerName() {
        L.methodFlow(TAG, "getCaller");
        Intent intent = getIntent();
        // Returns an empty string without an intent, and can return null when the caller extra is
        // missing, so callers check for null.
        return intent != null ? intent.getStringExtra("caller") : "";
    }

    protected boolean isActivityCalledFromSplash() {
        L.methodFlow(TAG, "isActivityCalledFromSplash");

        String caller = getCallerName();
        // True only when the caller extra equals splash.
        return caller != null && caller.equals("splash");
    }

    protected boolean isActivityCalledFromSplashLastViewedPage() {
        L.methodFlow(TAG, "isActivityCalledFromSplash");

        String caller = getCallerName();
        // True only when the caller extra equals splash_back.
        return caller != null && caller.equals("splash_back");
    }

    protected abstract void closeSideMenu();

    protected void toggleBottomBarLayouts(BottomLayouts buttonPressed) {
        // Pressing the open panel's button again sets none; the matching layout is still toggled,
        // and the layout methods use the panel height to close it.
        if (buttonPressed.equals(mCurrentlyClickedLayoutButton)) {
            mCurrentlyClickedLayoutButton = BottomLayouts.none;
        } else {
            mCurrentlyClickedLayoutButton = buttonPressed;
        }

        // The chosen panel is toggled and the other two closed, so at most one is open; none
        // changes nothing.
        switch (buttonPressed) {
            case quickNavigation:
                toggleQuickNavigationLayout(true);
                toggleMusafimLayout(false);
                toggleOldPapersLayout(false);
                break;
            case musafim:
                toggleQuickNavigationLayout(false);
                toggleMusafimLayout(true);
                toggleOldPapersLayout(false);
                break;
            case oldPapers:
                toggleQuickNavigationLayout(false);
                toggleMusafimLayout(false);
                toggleOldPapersLayout(true);
                break;
        }
    }

    protected abstract void toggleQuickNavigationLayout(boolean show);

    @Override
    public void stopService() {
        L.methodFlow(TAG, "stopService");
        // Called when the download service finishes; the adapter reloads its pages, and the
        // version is marked seen only while the app is in the foreground.
        if (mPDFPagerAdapter != null) {
            mPDFPagerAdapter.notifyDataSetChanged();

            if (!RalvaniaApp.getInstance().isInBackground()) {
                handleLastVersionAndDateSeen();
            }
        }
    }

    protected void toggleOldPapersLayout(boolean show) {
        L.methodFlow(TAG, "toggleOldPapersLayout toOpen - " + show);

        // The page counter is hidden whenever this panel is toggled.
        if (mPageCounter.getVisibility() == View.VISIBLE) {
            mPageCounter.setVisibility(View.GONE);
        }

        if (show) {
            // A height over 50 pixels counts as open, so it collapses and the side menu returns;
            // otherwise it expands full screen and the drawer is locked closed.
            if (mPreviousPapersContainer.getHeight() > 50) {
                animateViewFullScreen(false, mPreviousPapersContainer);
                setVisibilityToSideMenu(true);
            } else {
                animateViewFullScreen(true, mPreviousPapersContainer);
                setVisibilityToSideMenu(false);
            }
        } else {
            animateViewFullScreen(false, mPreviousPapersContainer);
            setVisibilityToSideMenu(true);
        }
    }

    private void toggleMusafimLayout(boolean show) {
        // A sections screen event is sent on every toggle, including closes.
        String currentDateFormatted = TrackerUtil.getFormattedCurrentDate();
        TrackerUtil.getInstance().sendScreen(this, "/Paper/Musafim/Home/date=" + currentDateFormatted + "/");

        if (mPageCounter.getVisibility() == View.VISIBLE) {
            mPageCounter.setVisibility(View.GONE);
        }
        if (show) {
            // Same open test as the old-papers panel: over 50 pixels high means open, so it
            // collapses.
            if (mSectionsView.getHeight() > 50) {
                animateViewFullScreen(false, mSectionsView);
            } else {
                animateViewFullScreen(true, mSectionsView);
            }
        } else {
            animateViewFullScreen(false, mSectionsView);
        }
    }

    protected void hideToolbarAndPager() {
        mToolbar.setVisibility(View.GONE);
        mPdfPager.setVisibility(View.GONE);
    }

    protected void showToolbarAndPager() {
        mToolbar.setVisibility(View.VISIBLE);
        mPdfPager.setVisibility(View.VISIBLE);
    }

    /**
     * Callback for a click on a news flash item, with its image passed as a plain object.
     */
    interface IEndlessScroller {
        void onNewsFlashClick(NewsFlashItem newsFlashItem, Object newsFlashImage);
    }

    protected boolean beenWatchingOldPaper() {
        // True when the watch down flag is set, or when watch saved is set and a non-today paper
        // is open.
        if (SharedPreferenceWrapper.getBoolean("watch down") ||
                (SharedPreferenceWrapper.getBoolean("watch saved") && (mPdfPages != null && !mPdfPages.isTodayNewsPaper()))) {
            return true;
        }
        return false;
    }

    protected void removeQuickNav() {
        // Highlights the quick navigation segment and closes the panel, only if blockPaperTouch
        // marked it open.
        if (mIsQuickNavOpen) {
            mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
            toggleQuickNavigationLayout(false);
        }
    }

    protected abstract void restoreClickAfterEndAnimation();

    protected void switchToSavedPapersFragment() {
        L.methodFlow(TAG, "switchToSavedPapersFragment ");
        // Switches the previous-papers container's labels and views to the saved-papers choice,
        // value 1.
        mPreviousPapersContainer.toggleTVs((byte) 1);
        mPreviousPapersContainer.switchFragmentViews((byte) 1);
    }

    protected void switchToDownloadFragment() {
        L.methodFlow(TAG, "switchToDownloadFragment ");
        // The labels switch at once and the views 300 ms later, posted on the calling thread's
        // looper.
        mPreviousPapersContainer.toggleTVs((byte) 0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviousPapersContainer.switchFragmentViews((byte) 0);
            }
        }, 300);
    }

    private void clearPreviousPaperWatchingFlags() {
        L.methodFlow(TAG, "clearPreviousPaperWatchingFlags ");
        // Both old-paper watching flags are cleared, so beenWatchingOldPaper returns false until
        // they are set again.
        SharedPreferenceWrapper.save("watch down", false);
        SharedPreferenceWrapper.save("watch saved", false);
    }

    protected boolean isActivityCalledFromOldPaper() {
        // True only when the caller extra equals old_papers.
        if (getCallerName() != null && getCallerName().equals("old_papers")) {
            return true;
        }
        return false;
    }

    @Override
    public void closeSectionsMenu() {
        L.methodFlow(TAG, "closeSectionsMenu");
        // Toggling the sections button closes the already open sections panel, and the segment
        // color is updated to match.
        toggleBottomBarLayouts(BottomLayouts.musafim);
        mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
    }

    @Override
    public void navigateToPage(int index) {
        L.methodFlow(TAG, "navigateToPage() after section click");

        // Section index to front-counted page; with 20 pages, section page 4 maps to pager index
        // 20 - 4 - 1 = 15.
        int sectionPageNumber = mQuickNavView.getSectionPageMatrix()[index][0];

        // Tracking (start)
        String sectionName = mPdfPages.getSections().get(index).getName();
        TrackerUtil.getInstance().sendScreen(this, "Paper/Musafim/FrontPage/" + sectionName + "/date=" + TrackerUtil.getFormattedCurrentDate() + "/");
        // Tracking (end)

        int pdfPageNumber = mTotalPages - sectionPageNumber - 1;

        // Tracking (start)
        String pageNumber = "/Paper/Musafim/Pages/" + sectionName + "/date=" + TrackerUtil.getFormattedCurrentDate() + "/page=" + sectionPageNumber + "_of_" + mTotalPages;
        TrackerUtil.getInstance().sendScreen(this, pageNumber);
        // Tracking (end)

        L.i(TAG, "section page " + sectionPageNumber + ", page " + pdfPageNumber);
        // Animated jump to the section's pager item computed above.
        mPdfPager.setCurrentItem(pdfPageNumber, true);
    }

    @Override
    public void disableOtherClicks() {
        mSegmentView.disableClickForBottomLayoutButtons();
    }

    @Override
    public void enableOtherClicks() {
        // This activity is passed back as the click listener for the bottom bar buttons.
        mSegmentView.enableClickForBottomLayoutButtons(this);
    }

    /**
     * Zero means no toggle in progress; otherwise it holds the start time of the current call.
     */
    private long mTimeLastCallToTogglePaper = 0;
    public void togglePapersForAlreadyLoadedDate() {
        L.methodFlow(TAG, "togglePapersForAlreadyLoadedDate");
        // Ignore repeated calls until the delayed reset below has run
        if (mTimeLastCallToTogglePaper == 0) {
            // A non-zero time marks a call in progress, and repeated calls return early until the
            // posted runnable resets it 500 ms later.
            mTimeLastCallToTogglePaper = System.currentTimeMillis();
        } else if (mTimeLastCallToTogglePaper < (System.currentTimeMillis() + 1000L)) {
            L.e(TAG, "stop double click");
            return;
        }

        // Opening previous papers from today's paper clears the old-paper watching flags first.
        if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) {
            clearPreviousPaperWatchingFlags();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset is skipped once the activity is finishing or destroyed.
                if (!NewspaperActivityAbstract.this.isFinishing() && !isDestroyed()) {
                    mTimeLastCallToTogglePaper = 0;
                }
            }
        }, 500);

        toggleOldPapers();
    }

    //region OnPageChangeListener
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        L.i("NewspaperActivity page " + i);

        // Tracks the printed page number; with 20 pages, item 0 is page 20 of 20.
        String pageNumber = "/Paper/Pages/date=" + TrackerUtil.getFormattedCurrentDate() + "/page=" + (mTotalPages - i) + "_of_" + mTotalPages;
        TrackerUtil.getInstance().sendScreen(this, pageNumber);

        mLastViewedPage = i;

        // The counter only updates while the sections panel is collapsed, 50 pixels or less.
        if (mSectionsView.getHeight() < 50) {
            mPageCounter.updatePageCounter(mTotalPages - i, mTotalPages, this);
        }

        // update the quick nav header image name
        mQuickNavView.changeHeaderName(mTotalPages - i);

        L.i("NewspaperActivity setting zoom to default");
        // Zoom is reset on every page change, so each page opens at default scale; this needs the
        // adapter initPager created.
        mPDFPagerAdapter.setPagesZoomToDefault();

        // Stored so the reader can return to this page on the next launch.
        saveLastViewedPageIfNeeded(mLastViewedPage);
    }

    @Override
    public void paperHeaderTextUpdate(String headerText) {
        // Null header text leaves the current title in place.
        if (headerText != null) {
            mTvTitleNewspaper.setText(headerText);
        }
    }

    @Override
    public void clickedThumbnailInQuickNavigation(int whichItemToScrollTo) {
        // A thumbnail index counted from the front is converted to a pager item; with 20 pages,
        // thumbnail 5 maps to item 15.
        mPdfPager.setCurrentItem(mTotalPages - whichItemToScrollTo, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    //endregion
}
