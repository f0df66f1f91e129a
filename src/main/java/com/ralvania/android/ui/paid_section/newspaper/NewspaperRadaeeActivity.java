/*
 * Shows a day's newspaper as a pager of PDF pages drawn by the Radaee library, with a news flash
 * ticker, a side menu and three bottom layouts (quick navigation, sections and previous papers)
 * that slide over the pager. onCreate works out which PDFPages to show from intent extras and
 * preferences and binds the views, then binds to the MainLoader service. The pager is built only
 * once that service connects, because the page list may come from a download still in progress.
 * mCurrentlyClickedLayoutButton records the selected bottom layout, and it decides whether the
 * toolbar and pager are visible, whether the viewed position is saved and whether the last-viewed
 * popup is deferred. Back presses, purchase blocking, offline mode and the previous-paper flags
 * kept in SharedPreferenceWrapper together decide which layout ends up on top.
 */
package com.ralvania.android.ui.paid_section.newspaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.crashlytics.android.Crashlytics;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFLayoutView;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;
import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashItem;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.data_layer.services.interfaces.IDownloadFinished;
import com.ralvania.android.data_layer.services.interfaces.IServiceDelegate;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.ITrialDismissed;
import com.ralvania.android.ui.base_screen.BaseConnectivityActivity;
import com.ralvania.android.ui.custom_views.EndlessScroller;
import com.ralvania.android.ui.custom_views.InternetConnectionView;
import com.ralvania.android.ui.custom_views.NewsFlashView;
import com.ralvania.android.ui.custom_views.OverlayWithHoleImageView;
import com.ralvania.android.ui.custom_views.PageCounterTextView;
import com.ralvania.android.ui.custom_views.PdfPager;
import com.ralvania.android.ui.custom_views.PreviousPapersContainer;
import com.ralvania.android.ui.custom_views.SegmentedBottomLayout;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleBlockerFragmentManager;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.SideMenuView;
import com.ralvania.android.ui.menu.SmoothActionDrawerToggle;
import com.ralvania.android.ui.menu.interfaces.ISideMenu;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PurchaseNewspaperFragment;
import com.ralvania.android.ui.paid_section.newspaper.adapters.PdfPagerAdapter;
import com.ralvania.android.ui.paid_section.newspaper.interfaces.IOnWarningDialogPurchaseClick;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download.ReadyForDownloadFragment;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers.SavedPapersFragment;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.IQuickNavigation;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.QuickNavigationView;
import com.ralvania.android.ui.paid_section.newspaper.sections.ISections;
import com.ralvania.android.ui.paid_section.newspaper.sections.SectionsView;
import com.ralvania.android.utils.AppFlyerUtils;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.DialogHelper;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;
import com.ralvania.android.utils.TrialUtil;
import com.ralvania.android.utils.TutorialManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Takes callbacks from the Radaee layout views, the pager, the MainLoader service, the side menu,
 * the quick navigation and sections views and the previous-papers container, and routes all of
 * them into the shared fields below.
 */
public class NewspaperRadaeeActivity extends BaseConnectivityActivity implements
        IOnWarningDialogPurchaseClick, View.OnClickListener, IDownloadFinished, IServiceDelegate,
        PDFLayoutView.PDFLayoutListener, ViewPager.OnPageChangeListener, SideMenuView.IFlashTickerVisibilityCallback,
        ITrialDismissed, IQuickNavigation, ISections, PreviousPapersContainer.IPreviousFragmentsContext {


    /**
     * Tags under which configureMemberVariables adds the two previous-paper fragments;
     * goToSavedPaperFragment and goToDownloadFragment look the fragments up again by these tags.
     */
    private final String SAVED_PAPERS_FRAGMENT_TAG = "savedPapers";
    private final String READY_FOR_DOWNLOAD_FRAGMENT_TAG = "readyForDownload";
    /**
     * Views injected by ButterKnife.bind in onCreate; none of them can be used before
     * setContentView and bind have run.
     */
    @BindView(R.id.internet_connection_view_newspaper)
    protected InternetConnectionView mInternetConnectionView;
    @BindView(R.id.newspaper_drawer_layout_rad)
    protected DrawerLayout mDrawer;
    @BindView(R.id.purchase_fragments_container)
    protected LinearLayout mPurchaseFragmentsContainer;
    @BindView(R.id.tv_title_newspaper)
    protected TextView mTvTitleNewspaper;
    @BindView(R.id.activity_newspaper_pdf_pager)
    protected PdfPager mPdfPager;
    @BindView(R.id.activity_newspaper_news_flash_rad)
    protected HorizontalScrollView mNewsFlashScroller;
    @BindView(R.id.activity_newspaper_news_flash_title_rad)
    protected View mNewsFlashTitle;
    @BindView(R.id.newspaper_empty_fragment_rad)
    protected TextView mTvPaperNotAvailable;
    @BindView(R.id.activity_newspaper_side_menu_rad)
    protected SideMenuView mSideMenu;
    @BindView(R.id.activity_newspaper_toolbar_rad)
    protected Toolbar mToolbar;
    @BindView(R.id.quick_nav_view)
    protected QuickNavigationView mQuickNavView;
    @BindView(R.id.segmented_bottom_layout)
    protected SegmentedBottomLayout mSegmentView;
    @BindView(R.id.activity_newspaper_sections_rad)
    protected SectionsView mSectionsView;
    @BindView(R.id.previous_papers_container)
    protected PreviousPapersContainer mPreviousPapersContainer;
    @BindView(R.id.activity_newspaper_page_count_viewer_rad)
    protected PageCounterTextView mPageCounter;
    @BindView(R.id.image_view_overlay)
    protected OverlayWithHoleImageView mOverlayImageView;
    @BindView(R.id.activity_newspaper_main_data_rad)
    protected RelativeLayout mTopHierarchyContainer;

    /**
     * Created in showNewsFlash only after a non-empty item list arrives, so it stays null when
     * loading fails or the list is empty; every use is null-checked.
     */
    private EndlessScroller mEndlessScroller;
    /**
     * Handles ticker item taps; it is set together with mEndlessScroller, and onClick sends any
     * view id that is not a bottom button to it.
     */
    private IEndlessScroller mScrollListener;
    /**
     * Number of pages the pager shows: the full page count when ableToViewFullPaper holds,
     * otherwise 1. It stays -1 until setMaxPageCount runs.
     */
    private int mTotalPages = -1;
    /**
     * Entries that back the pager adapter. Other methods mostly replace this list as a whole with
     * lists from PDFPages or MainLoader; setMaxPageCount instead clears it and fills it with null
     * placeholders.
     */
    private volatile List<Page> mFileAddressList = new ArrayList<>();
    private boolean mIsSideMenuNavigationMode;
    private boolean mIsSavedPapersFromSideMenu;
    private SavedPapersFragment mSavedPapersFragment;
    private ReadyForDownloadFragment mReadyForDownloadFragment;
    private ObjectAnimator mObjectAnimator;
    /**
     * Pager position last shown, not the printed page number. It starts at 1, is overwritten from
     * preferences by setupLastViewedPage and is updated on every onPageSelected.
     */
    private int mLastViewedPage = 1;
    /**
     * A page file path to open at, and the pager index that initRequestedStartPageIndex finds for
     * it; -1 means no requested start page, and initPager resets both after using them.
     */
    private String mRequestedStartPagePath = null;
    private int mRequestedStartPage = -1;
    /**
     * Selected bottom layout; none means the pager is in front. toggleBottomBarLayouts changes it,
     * and isPagerShowing, the animation listeners and the last-viewed popup logic all read it.
     */
    private BottomLayouts mCurrentlyClickedLayoutButton = BottomLayouts.none;
    /**
     * true until the previous papers fragment has been chosen for the first time.
     */
    private boolean mFirstTimeOpenFragmentsOpen = true;
    private ServiceConnection mServiceConnection;
    private Intent mServiceIntent;
    /**
     * Both are computed in configureMemberVariables from the go to extra when the shown paper is
     * not today's; the page is then copied from mLastViewedPage, otherwise it is -1.
     */
    private boolean mShouldGoToLastViewedPageInPreviousPaper = false;
    private int mLastViewedPageInPreviousPaper;
    /**
     * if last view page popup is set to be displayed,
     * and user clicks on a bottom container button (saved papers / musafim),
     * the popup will be deferred until the quick navigation layout is opened.
     * its used here to store the choice, and consumed by toggleQuickNavigationLayout().
     */
    private boolean mDeferLastViewedPagePopup;
    /**
     * Read from the offline intent extra in configureMemberVariables. It turns off the ticker, the
     * side menu and link taps, and it changes how back presses are handled.
     */
    private boolean mIsOfflineMode = false;
    /**
     * false when in offline mode the requested newspaper is not available.
     */
    private boolean mIsNewsPaperExistInOfflineMode = true;
    /**
     * Result of blockNewspaperIfNeeded. When true, the purchase screen covers the paper, initPager
     * pins the pager to the front page and the last-viewed dialog is not shown.
     */
    private boolean mIsBlockingNewspaper;
    private String mCurrentFormattedNewspaperDate;
    /**
     * Pdf pages used for this instance of NewspaperRadaeeActivity.
     */
    @Nullable
    private PDFPages mPdfPages;
    /**
     * True when TrialUtil showed its dialog; that holds back both the purchase blocker and the
     * tutorials.
     */
    private boolean mIsShownTrialPopup;
    /**
     * Created by onPurchaseClick, so it is null until the purchase screen has been shown once;
     * back presses and activity results are routed to it when present.
     */
    private ArticleBlockerFragmentManager mArticleBlockerFragmentManager;
    private SmoothActionDrawerToggle mDrawerToggleListener;
    /**
     * Screen height in pixels, used as the height change that slides the sections and
     * previous-papers layouts fully open or shut.
     */
    private int mHeightAnimationForFullScreen;
    /**
     * Tracks whether quick navigation is open; only blockPaperTouch writes it.
     */
    private boolean mIsQuickNavOpen;
    private PdfPagerAdapter mPDFPagerAdapter;
    /**
     * Only the first animateTransparentRect call sets the overlay rectangle; later calls keep that
     * rectangle.
     */
    private boolean mIsFirstTimePresentingOverlay = true;
    /**
     * One-shot flag that the next posted overlay animation checks and clears.
     */
    private boolean mShouldStopOverlayAnimation;
    /**
     * Lets the first opening of the previous-papers layout after a side-menu entry set its height
     * directly instead of animating.
     */
    private boolean mIsFirstOpenFromSideMenuOutside = true;
    /**
     * Bound download service, null until onServiceConnected; initAddressListAndViewPager
     * dereferences it, so the service must be connected before that method runs.
     */
    private MainLoader mMainLoader;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.methodFlow(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must run before getPdfPages, which compares the stored last-viewed paper date with the
        // date formatted here.
        formatCurrentNewspaperDate();
        mPdfPages = getPdfPages();

        // Every view access below depends on the layout being inflated and bound at this point.
        setContentView(R.layout.newspaper_rad_activity);
        ButterKnife.bind(this);
        // Radaee global initialisation runs before initPager creates the pager adapter.
        Global.Init(this);

        // Resets the back-press marker that onBackPressed sets when the user leaves the newspaper.
        SharedPrefsUtil.getInstance().saveDidPressBackInNewspaper(this, false);
        setTrackingEvents();
        loadNewsFlashData();
        // Reads the offline, nav and side extras, the page count and the last viewed page.
        // updateTickerNewsStatusByUser and showScreensOnTop, which run next, rely on the offline
        // flag set here.
        configureMemberVariables();
        initViewsAndListeners();
        updateTickerNewsStatusByUser();
        // The true argument makes a side-menu entry into saved papers show nothing on top.
        showScreensOnTop(true);
        showOneOrThreeDaysDialogIfNeeded();
        // The pager is not built here; onServiceConnected builds it once MainLoader is bound.
        bindToService();
    }

    @Override
    protected void onResume() {
        L.methodFlow(TAG, "onResume");
        super.onResume();
        // onStop stopped the ticker thread; it is restarted here unless the screen is offline.
        if (!mIsOfflineMode) {
            //need to forbid the news flash animation in offline mode
            runNewsFlashAnimation();
        }
        mSideMenu.showOrHidePurchase();

        if (SharedPrefsUtil.getInstance().getIsUserDataUpdated(this)) {
            /** update the userData at the sideMenu */
            mSideMenu.setupMenuItems();
        }
    }

    @Override
    protected void onRestart() {
        L.methodFlow(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        L.methodFlow(TAG, "onStop");
        super.onStop();

        // Stops the ticker thread; onResume starts it again.
        if (mEndlessScroller != null) {
            mEndlessScroller.finishThread();
        }

        // Stores the pager position so that a return within ten minutes can resume it (see
        // setupLastViewedPage); saveLastViewedPageIfNeeded skips the save while old papers or
        // sections cover the pager.
        if (mPdfPager != null) {
            mLastViewedPage = mPdfPager.getCurrentItem();
            saveLastViewedPageIfNeeded(mLastViewedPage);
        }

        if (mPdfPages != null) {
            SharedPrefsUtil.getInstance().saveWasInTodaysNewspaper(this, mPdfPages.isTodayNewsPaper());
        }

        if (mPDFPagerAdapter != null) {
            mPDFPagerAdapter.setStatusNoneOnPdfLayout();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onDestroy() {
        L.methodFlow(TAG, "onDestroy");
        // Undoes the binding made in bindToService before the Radaee temporary data and the views
        // are released.
        unbindService(mServiceConnection);
        Global.RemoveTmp();
        super.onDestroy();
        // Resets the watch old flag, so the next entry starts with no pending return to the
        // previous-papers list.
        SharedPreferenceWrapper.save("watch old", false);

        // Detaches the page listener and the adapter from the pager before the adapter itself is
        // destroyed.
        if (mPdfPager != null) {
            mPdfPager.removeOnPageChangeListener(this);
            mPdfPager.setAdapter(null);
            mPdfPager.removeAllViews();
        }

        if (mPDFPagerAdapter != null) {
            mPDFPagerAdapter.destroy();
        }

        if(mDrawer != null){
            mDrawer.removeDrawerListener(mDrawerToggleListener);
            mDrawer.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        L.methodFlow(TAG, "onBackPressed");
        // When offline and no paper is available, the screen has nothing to step back to, so back
        // leaves at once.
        if (!mIsNewsPaperExistInOfflineMode) {
            super.onBackPressed();
            return;
        }

        // Layouts are checked in a fixed order: drawer, quick navigation, sections, then previous
        // papers. A height above 50 px counts as open, and the first open one handles the press.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);

        } else if (mQuickNavView.getHeight() > 50) {
            // The press is ignored while the segment view reports no click on the quick navigation
            // button; animateViewFullScreen turns these clicks off while a layout is moving.
            if (!mSegmentView.tvQuickNavHasClick()) return;

            removeQuickNav();

        } else if (mSectionsView.getHeight() > 50) {
            if (!mSegmentView.tvSectionsHasClick()) return;

            // Sections close through the same toggle that a button tap uses, so the selection
            // returns to none.
            mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
            toggleBottomBarLayouts(BottomLayouts.musafim);

        } else if (mPreviousPapersContainer.getHeight() > 50) {
            if (!userIsSubscribed()) super.onBackPressed();

            if (!mSegmentView.tvPriorPapersHasClick()) return;

            // An archive download in progress is cancelled first, and the layout stays open.
            if ((mReadyForDownloadFragment != null) && (mReadyForDownloadFragment.isDownloading())) {
                mReadyForDownloadFragment.stopDownloadingNewspaper();

            } else {
                // When the screen was opened from the side menu, back leaves the activity instead
                // of revealing the pager underneath.
                if (mIsSavedPapersFromSideMenu
                        || mIsSideMenuNavigationMode) {
                    super.onBackPressed();
                } else {
                    toggleOldPapers();
                }
            }

        } else {
            // Offline with no layout open: if an old paper was being read, back returns to the
            // previous-papers list; otherwise it leaves.
            if (mIsOfflineMode) {
                if (SharedPreferenceWrapper.getBoolean("watch old")) {
                    SharedPreferenceWrapper.save("watch old", false);
                    goBackToPreviousPapersSection();

                    // Non-subscribers have sections and quick navigation greyed out again after
                    // returning from an old paper.
                    if (!userIsSubscribed()) mSegmentView.setDisableLookForMusafimAndQuickNav();

                } else if (beenWatchingOldPaper()) {
                    goBackToPreviousPapersSection();

                    if (!userIsSubscribed()) mSegmentView.setDisableLookForMusafimAndQuickNav();

                } else {
                    super.onBackPressed();
                }

            } else if (isActivityCalledFromSplash()) {
                SharedPrefsUtil.getInstance().saveDidPressBackInNewspaper(this, true);
                IntentUtil.getInstance().startActivityAndClearStack(this, FreeArticlesActivity.class);
                finish();

            } else if (isActivityCalledFromSplashLastViewedPage()) {
                SharedPrefsUtil.getInstance().saveDidPressBackInNewspaper(this, true);
                IntentUtil.getInstance().startActivityAndClearStack(this, FreeArticlesActivity.class);
                finish();

            } else if (mArticleBlockerFragmentManager!=null
                    && mArticleBlockerFragmentManager.isPlainSuccessFragmentShowing()==true) {
                L.d(TAG, "plain success screen back pressed");
                mArticleBlockerFragmentManager.removeResultFragmentAfterSuccess();

            } else if (mArticleBlockerFragmentManager!=null
                    && mArticleBlockerFragmentManager.isCompositeSuccessFragmentShowing()==true) {
                L.d(TAG, "composite success screen back pressed");
                mArticleBlockerFragmentManager.activateCompositeSuccessClosingLogic();

             } else {

                // watch old is checked before the watch down and watch saved flags that
                // beenWatchingOldPaper reads.
                if (SharedPreferenceWrapper.getBoolean("watch old")) {
                    SharedPreferenceWrapper.save("watch old", false);
                    goBackToPreviousPapersSection();
                } else if (beenWatchingOldPaper()) {
                    goBackToPreviousPapersSection();
                } else {
                    // Records that back was pressed before finishing.
                    SharedPrefsUtil.getInstance().saveDidPressBackInNewspaper(this, true);
                    super.onBackPressed();
                    finish();
                }
            }
        }
    }

    /**
     * True only when a previous-paper flag is set and the shown paper is not today's; a null
     * mPdfPages gives false.
     */
    private boolean beenWatchingOldPaper() {
        L.methodFlow(TAG, "beenWatchingOldPaper");
        boolean isWatchingOldPaper = SharedPreferenceWrapper.getBoolean("watch down") ||
                SharedPreferenceWrapper.getBoolean("watch saved");
        boolean isNotTodayPapers = mPdfPages != null && !mPdfPages.isTodayNewsPaper();

        return isWatchingOldPaper && isNotTodayPapers;
    }

    private void bindToService() {
        // The connection is kept in a field so that onDestroy can unbind it. Binding alone starts
        // no download; initAddressListAndViewPager calls startService when today's files are
        // incomplete.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                L.methodFlow(TAG, "onServiceConnected");
                MainLoader.MainLoaderBinder mainLoaderBinder = (MainLoader.MainLoaderBinder) iBinder;
                mMainLoader = mainLoaderBinder.getService();
                // Offline setup runs before the pager is built, so the availability flag and the
                // drawer lock are already in place.
                initOfflineModeIfNeeded();
                initAddressListAndViewPager();
                if (mQuickNavView != null) {
                    mQuickNavView.changeHeaderName(1);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                L.i("Service disconnected");
            }
        };

        mServiceIntent = new Intent(this, MainLoader.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the connection callback
        // can arrive even when no download has been started.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean ableToViewFullPaper() {
        String date = getIntent().getStringExtra("date");
        // Subscribers see the full paper, and so does anyone who opens the screen with a non-empty
        // date extra.
        return userIsSubscribed() || (date != null && !date.isEmpty());
    }

    @Override
    public boolean userIsSubscribed() {
        return UserAccountHelper.isUserSubscribed();
    }

    @Override
    public void onSwitchToReadyForDownloadFrag() {
        if(mReadyForDownloadFragment != null){
            mReadyForDownloadFragment.setFirstPageCurrent();
        }
    }

    private void initAddressListAndViewPager() {
        L.methodFlow(TAG, "initAddressListAndViewPager");

        // A null paper while online is logged. In both modes nothing is built afterwards, and
        // mFileAddressList keeps the null placeholders from setMaxPageCount.
        if(mPdfPages == null && !mIsOfflineMode){
            Crashlytics.logException(new Throwable("newspaper in online mode and mPdfPages is null (black newspaper)"));
        }

        if(mPdfPages == null){
            return;
        }

        List<Page> pages = mPdfPages.getPages();

        // Full paper, four cases in order: today's paper still downloading takes the service's
        // live list; complete files on disk are reversed into the list; today's incomplete files
        // start the service and build no pager here; anything else is only logged.
        if (ableToViewFullPaper()) {
            mTotalPages = mPdfPages.getPagesCount();

            if (mPdfPages.isTodayNewsPaper() && mMainLoader.isInDownloadProcess()) {
                // today's newspaper is still being downloaded
                mFileAddressList = mMainLoader.getAddressList();
                initPager();

            } else if (mPdfPages.isAllFilesExistsInFolder()) {
                setFileAddressListAndReverse(pages);
                // The requested index is looked up after the reversal, so it matches pager
                // positions.
                initRequestedStartPageIndex();
                initPager();

            } else if (mPdfPages.isTodayNewsPaper()) {
                // Not all files exist yet, download them now -> start service
                startService(mServiceIntent);

            } else {
                //something went wrong here
                Crashlytics.logException(new Throwable("something went wrong ! cant open archived newspaper when not all files in folder !."));
            }

        } else {
            // Limited access shows one page, and the list is used as given, not reversed.
            mTotalPages = 1;
            if (mMainLoader.isInDownloadProcess()) {
                // A download is in progress, take the files from the main loader
                mFileAddressList = mMainLoader.getAddressList();
            } else {
                setFileAddressList(pages);
            }

            initPager();
        }
    }

    private void initOfflineModeIfNeeded() {
        L.methodFlow(TAG, "initOfflineModeIfNeeded , mIsOfflineMode = " + mIsOfflineMode);

        if (mIsOfflineMode) {
            // Offline: the drawer is locked, the menu icon is swapped for the no-internet
            // indication, the ticker is hidden and stopped, and downloading in the previous-papers
            // container is disabled.
            setVisibilityToSideMenu(false);
            mToolbar.setNavigationIcon(null);
            mToolbar.setNavigationIcon(R.drawable.no_internet_indication);
            mPreviousPapersContainer.setOfflineMode(true);
            setFlashTickerVisibility(false);
            if (mEndlessScroller != null) {
                mEndlessScroller.finishThread();
            }

            mPreviousPapersContainer.disableDownloadTV();
            // The paper counts as available offline only when a PDFPages exists, all its files are
            // on disk and the user is subscribed; a paper opened from the old papers list is
            // accepted regardless. Otherwise the toolbar is hidden and subscribers are sent to the
            // old papers layout.
            boolean isNewspaperExistInOfflineMode = mPdfPages != null && mPdfPages.isAllFilesExistsInFolder() && userIsSubscribed();
            boolean calledByOldPapers = isActivityCalledFromOldPaper();
            if (!isNewspaperExistInOfflineMode && !calledByOldPapers) {
                mIsNewsPaperExistInOfflineMode = false;
                mSegmentView.changeSegmentTextColor(R.id.tv_prior_papers);
                mToolbar.setVisibility(View.GONE);
                mSegmentView.setDisableLookForMusafimAndQuickNav();
                if (userIsSubscribed()) toggleOldPapers();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.methodFlow(TAG, "onActivityResult");
        // Results go first to the fragment currently shown by ArticleBlockerFragmentManager, if
        // there is one, and then through the normal dispatch.
        Fragment currentFragment = null;

        if (mArticleBlockerFragmentManager != null) {
            currentFragment = mArticleBlockerFragmentManager.getCurrentFragment();
        }
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViewsAndListeners() {
        L.methodFlow(TAG, "initViewsAndListeners");
        initToolbar();
        initSideMenuListener();
    }

    private void showScreensOnTop(boolean isFirstTimeSetup) {
        // Order matters here: the trial dialog is checked first, its result feeds
        // blockNewspaperIfNeeded, and tutorials appear only when neither is up and the screen is
        // online.
        L.methodFlow(TAG, "showScreensOnTop");

        if (isFirstTimeSetup && mIsSavedPapersFromSideMenu) {
            // dont show anything when entering with the papers section open
            return;
        }

        mIsShownTrialPopup = TrialUtil.showDialogIfNeeded(this, 5);
        mIsBlockingNewspaper = blockNewspaperIfNeeded();

        if (!mIsBlockingNewspaper && !mIsShownTrialPopup && !mIsOfflineMode) {
            showTutorialsIfNeeded();
        }
    }

    //returns true when the purchase screen blocks the newspaper
    private boolean blockNewspaperIfNeeded() {
        // Does nothing when the trial dialog is showing or when the screen was entered from the
        // side menu's saved papers.
        L.methodFlow(TAG, "blockNewspaperIfNeeded");
        L.w(TAG, "show blocker ? " + !mIsShownTrialPopup);


        if (!mIsShownTrialPopup && !mIsSavedPapersFromSideMenu) {
            // do not show purchase fragment if the trial dialog is up
            TrackerUtil.getInstance().sendScreen(this, "/Locked/Tried-to-Enter-Paper/");

            if (!ableToViewFullPaper()) {
                //check if it should show the paywall
                if (!mIsOfflineMode) {
                    L.f(TAG, "Block From feed....");
                    // Covers the paper with the purchase fragment and reports the newspaper as
                    // blocked.
                    onPurchaseClick(2);
                    return true;
                }

                // Offline readers without full access get the old papers layout instead, and the
                // paper is not reported as blocked.
                toggleOldPapersLayout(true);
            }
        }
        return false;
    }

    private void configureMemberVariables() {
        L.methodFlow(TAG, "configureMemberVariables");

        // Entering from the free articles screen drops any pending return to a previous paper.
        if (getCallerName() != null && getCallerName().equals("free_articles")) {
            clearPreviousPaperWatchingFlags();
        }

        // Every call creates fresh fragment instances, including the call from loadTodayNewsPaper,
        // and links them to each other below.
        mSavedPapersFragment = SavedPapersFragment.newInstance();
        mReadyForDownloadFragment = ReadyForDownloadFragment.newInstance();

        /** Adding saved fragment to the layout container */
        getSupportFragmentManager().beginTransaction().replace(mPreviousPapersContainer.getFrameIdForSavedFragment(), mSavedPapersFragment, SAVED_PAPERS_FRAGMENT_TAG).commit();
        // The download fragment is added 500 ms later; commitAllowingStateLoss keeps that delayed
        // commit from throwing if the activity state was saved in between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /** Adding downloadFragment to the layout container */
                getSupportFragmentManager().beginTransaction().replace(mPreviousPapersContainer.getFrameIdForDownloadFragment(), mReadyForDownloadFragment, READY_FOR_DOWNLOAD_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }, 500);

        mSavedPapersFragment.setOtherFragmentRef(mReadyForDownloadFragment);
        mReadyForDownloadFragment.setOtherFragmentRef(mSavedPapersFragment);
        mReadyForDownloadFragment.setContainerRef(mPreviousPapersContainer);

        // updateTickerNewsStatusByUser and showScreensOnTop, which run later in onCreate, read the
        // offline flag set here.
        mIsOfflineMode = getIntent().getBooleanExtra("offline", false);
        mHeightAnimationForFullScreen = ScreenSizeUtil.getScreenHeightInPixels(this);
        // Runs after onCreate has assigned mPdfPages, because the page count is read from it.
        setMaxPageCount();
        setupLastViewedPage();

        // nav and side mark an entry from the side menu; side also opens the saved papers fragment
        // straight away.
        mIsSideMenuNavigationMode = getIntent().getBooleanExtra("nav", false);
        mIsSavedPapersFromSideMenu = getIntent().getBooleanExtra("side", false);

        if (mIsSavedPapersFromSideMenu) {
            goToSavedPaperFragment();
            disableButtonsForNonSubscribersWhenEnteringFromSideMenu();

            if (userIsSubscribed()) mSegmentView.enableClickForBottomLayoutButtons(this);

        } else {
            if (!userIsSubscribed()) {
                mSegmentView.enableClickForBottomLayoutButtons(this);
                mPreviousPapersContainer.disableDownloadTV();
                mPreviousPapersContainer.setDownloadFadeColor();
            } else {
                mSegmentView.enableClickForBottomLayoutButtons(this);
            }
        }

        // Computed after setupLastViewedPage has loaded mLastViewedPage, because the previous
        // paper's page is copied from it.
        mShouldGoToLastViewedPageInPreviousPaper = shouldGoToLastViewedPageInPreviousPaper();
        mLastViewedPageInPreviousPaper = getLastViewedPageInPreviousPaper();
    }

    private void disableButtonsForNonSubscribersWhenEnteringFromSideMenu() {
        // Non-subscribers arriving from the side menu get quick navigation and sections disabled,
        // and downloading greyed out.
        L.methodFlow(TAG, "disableButtonsForNonSubscribersWhenEnteringFromSideMenu");

        if (!userIsSubscribed()) {
            mSegmentView.disableQuickviewAndSections();

            mPreviousPapersContainer.setDownloadFadeColor();
            mPreviousPapersContainer.disableDownloadTV();
        }
    }

    private void goToDownloadFragment() {
        L.methodFlow(TAG, "goToDownloadFragment");

        // Toggling an open container would close it, so the toggle is skipped when the download
        // fragment is already visible and the container is taller than 50 px.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(READY_FOR_DOWNLOAD_FRAGMENT_TAG);

        if (fragment != null) {
            if (fragment.isVisible() &&
                    mPreviousPapersContainer.getHeight() > 50) return;
        }

        toggleOldPapers();
    }
    public void goToSavedPaperFragment() {
        L.methodFlow(TAG, "goToSavedPaperFragment");

        // Uses the same guard as goToDownloadFragment, checked against the saved papers fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SAVED_PAPERS_FRAGMENT_TAG);
        if (fragment != null) {
            if (fragment.isVisible() &&
                    mPreviousPapersContainer.getHeight() > 50) return;
        }

        toggleOldPapers();
        // A non-subscriber reading a dated paper keeps downloading disabled once the container
        // opens.
        if (isWatchingSavedPaper() && !userIsSubscribed()) {
            mPreviousPapersContainer.disableDownloadTV();
            mPreviousPapersContainer.setDownloadFadeColor();
        }
    }

    private void goBackToPreviousPapersSection() {
        L.methodFlow(TAG, "goBackToPreviousPapersSection");

        // Today's paper is reloaded behind the list before the previous-papers layout opens on the
        // fragment that the watch down flag selects.
        loadTodayNewsPaper();

        if (SharedPreferenceWrapper.getBoolean("watch down")) {
            goToDownloadFragment();

        } else {
            goToSavedPaperFragment();
        }
    }

    private void toggleOldPapersLayout(boolean isOpeningFromBottomClick) {
        // With true, the layout toggles by its current height: above 50 px it closes, otherwise it
        // opens with the drawer locked. With false it always closes, which does nothing when it is
        // already 50 px or less.
        L.methodFlow(TAG, "toggleOldPapersLayout toOpen - " + isOpeningFromBottomClick);

        if (mPageCounter.getVisibility() == View.VISIBLE) mPageCounter.setVisibility(View.GONE);

        if (isOpeningFromBottomClick) {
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

    /**
     * If the same view is already being animated, no other animation is triggered.
     */
    private void animateViewFullScreen(boolean shouldIncreaseHeight, final View view) {
        L.methodFlow(TAG, "animateViewFullScreen toShow = " + shouldIncreaseHeight);

        // getTarget returns the view of the last animator. A running animation on the same view
        // turns this call into a no-op, while a different view may still start its own animation.
        if (mObjectAnimator != null) {
            View viewOnAnimation = (View) mObjectAnimator.getTarget();

            if (viewOnAnimation != null && viewOnAnimation == view && mObjectAnimator.isRunning()) return;
        }

        // Captured for the listeners, which run after this method has returned.
        final int id = view.getId();

        if (shouldIncreaseHeight) {
            // First opening after a side-menu entry: the height is set straight to the screen
            // height, and the end-of-animation steps run immediately.
            if (mIsSavedPapersFromSideMenu && mIsFirstOpenFromSideMenuOutside) {
                /** Setting height without animator */
                mIsFirstOpenFromSideMenuOutside = false;
                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                viewParams.height = mHeightAnimationForFullScreen;
                view.setLayoutParams(viewParams);
                hideToolbarAndPager();

                /** Same click handling as at the end of the animation */
                restoreClickAfterEndAnimation();
                /** decide the relevant fragment to show */
                decideFragmentAfterAnimation();

            } else {
                /** Decide which fragment should show once the animation ends */
                if (id == R.id.previous_papers_container) decideFragmentAfterAnimation();

                // Grows the view by the full screen height over 300 ms; for the previous-papers
                // container the fragment was already chosen above, before the slide starts.
                mObjectAnimator = ViewPropertyObjectAnimator.animate(view).setDuration(300)
                        .heightBy(mHeightAnimationForFullScreen).addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The bottom buttons stay off until onAnimationEnd, where
                                // restoreClickAfterEndAnimation turns them back on only if the
                                // paper and subscription allow it.
                                mSegmentView.disableClickForBottomLayoutButtons();
                                if ((id == R.id.activity_newspaper_sections_rad) ||
                                        (id == R.id.previous_papers_container)) {
                                    // The toolbar and pager are hidden only while the selection is
                                    // sections or old papers.
                                    if ((mCurrentlyClickedLayoutButton == BottomLayouts.musafim) ||
                                            (mCurrentlyClickedLayoutButton == BottomLayouts.oldPapers)) {
                                        hideToolbarAndPager();
                                    }
                                }

                                // Highlights the section that holds the current page. With 20
                                // pages and pager item 19, page index 20 - 19 - 1 = 0 is looked
                                // up.
                                if (id == R.id.activity_newspaper_sections_rad) {
                                    /** selecting the section of the current page when we open the sections layout. */
                                    int currentSectionIdx = mQuickNavView.getSectionForPage(mTotalPages -
                                            mPdfPager.getCurrentItem() - 1);
                                    mSectionsView.removeAllGradients();
                                    mSectionsView.setSelectedPicture(currentSectionIdx);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                restoreClickAfterEndAnimation();
                                // When the selection is none, showScreensOnTop(false) runs the
                                // trial, blocker and tutorial checks again.
                                if (mCurrentlyClickedLayoutButton.equals(BottomLayouts.none)) {
                                    showScreensOnTop(false);
                                }

                                if (id == R.id.previous_papers_container) {
                                    // Index 0 is the download view (see switchToDownloadFragment);
                                    // its data is loaded only after the slide finishes.
                                    if (mPreviousPapersContainer.getCurrentlyShowedFragment() == 0) {
                                        mReadyForDownloadFragment.loadData();
                                    }
                                }
                                TrackerUtil.sendDownloadPdfScreen(NewspaperRadaeeActivity.this);
                            }
                        }).get();
                mObjectAnimator.start();
            }

        } else {

            // Closing does nothing when the view is 50 px or less, so toggleBottomBarLayouts can
            // call close on every unselected layout without moving layouts that are already shut.
            if (view.getHeight() > 50) {
                mObjectAnimator = ViewPropertyObjectAnimator.animate(view).setDuration(300)
                        .heightBy(-mHeightAnimationForFullScreen).addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mSegmentView.disableClickForBottomLayoutButtons();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Unlike the opening path, closing turns the buttons back on
                                // without any condition.
                                mSegmentView.enableClickForBottomLayoutButtons(NewspaperRadaeeActivity.this);

                                if (id == R.id.activity_newspaper_sections_rad ||
                                        id == R.id.previous_papers_container) {

                                    // The toolbar and pager come back only when the selection is
                                    // none or quick navigation; if another full-screen layout was
                                    // chosen, they stay hidden.
                                    if (mCurrentlyClickedLayoutButton == BottomLayouts.none
                                            || mCurrentlyClickedLayoutButton==BottomLayouts.quickNavigation ) {

                                        showToolbarAndPager();
                                    }
                                }

                                if (mCurrentlyClickedLayoutButton.equals(BottomLayouts.none)) {
                                    showScreensOnTop(false);
                                }
                            }
                        }).get();
                mObjectAnimator.start();
            }
        }
    }

    private void decideFragmentAfterAnimation() {
        L.methodFlow(TAG, "decideFragmentAfterAnimation");

        // Order of checks: watch down, then watch saved, then offline or non-subscriber to saved
        // papers, then the saved inside flag, then a first-open default. When today's paper is
        // shown, the watch flags are cleared after use.
        if (SharedPreferenceWrapper.getBoolean("watch down")) {
            switchToDownloadFragment();
            if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) clearPreviousPaperWatchingFlags();

        } else if (SharedPreferenceWrapper.getBoolean("watch saved")) {
            switchToSavedPapersFragment();
            if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) clearPreviousPaperWatchingFlags();

        } else {
            if (mIsOfflineMode || !userIsSubscribed()) {
                switchToSavedPapersFragment();

            } else {
                if (SharedPreferenceWrapper.getBoolean("saved inside")) {
                    switchToSavedPapersFragment();
                    SharedPreferenceWrapper.save("saved inside", false);

                } else {
                    // Only the first opening picks a default: download, or saved papers after a
                    // side-menu entry. An entry from the old papers list returns without using up
                    // this first-open flag.
                    if (mFirstTimeOpenFragmentsOpen) {
                        //user just entered old unread paper, dont do anything
                        if (isActivityCalledFromOldPaper()) return;

                        mFirstTimeOpenFragmentsOpen = false;
                        if (mIsSavedPapersFromSideMenu) {
                            switchToSavedPapersFragment();

                        } else {
                            switchToDownloadFragment();
                        }
                    }
                }
            }
        }
    }

    private void clearPreviousPaperWatchingFlags() {
        L.methodFlow(TAG, "clearPreviousPaperWatchingFlags ");

        SharedPreferenceWrapper.save("watch down", false);
        SharedPreferenceWrapper.save("watch saved", false);
    }

    private void switchToSavedPapersFragment() {
        L.methodFlow(TAG, "switchToSavedPapersFragment ");

        // Index 1 is the saved papers view and 0 the download view; the same index is given to the
        // tabs and to the fragment frames.
        mPreviousPapersContainer.toggleTVs((byte) 1);
        mPreviousPapersContainer.switchFragmentViews((byte) 1);
    }

    private void switchToDownloadFragment() {
        L.methodFlow(TAG, "switchToDownloadFragment ");

        mPreviousPapersContainer.toggleTVs((byte) 0);

        // The tab highlight changes at once, while the frame switch waits 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviousPapersContainer.switchFragmentViews((byte) 0);
            }
        }, 500);
    }

    private void restoreClickAfterEndAnimation() {
        // For today's paper the bottom buttons need both an available paper and a subscription;
        // for any other paper, availability alone is enough.
        if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) {
            if (mIsNewsPaperExistInOfflineMode && userIsSubscribed()) {
                mSegmentView.enableClickForBottomLayoutButtons(this);

            } else {
                mSegmentView.disableClickForBottomLayoutButtons();
            }

        } else {
            if (mIsNewsPaperExistInOfflineMode) {
                mSegmentView.enableClickForBottomLayoutButtons(this);

            } else {
                mSegmentView.disableClickForBottomLayoutButtons();
            }
        }
    }

    private boolean isWatchingSavedPaper() {
        L.methodFlow(TAG, "isWatchingSavedPaper");
        // True when the screen was opened with a non-empty date extra.
        String date = getIntent().getStringExtra("date");

        return (date != null && !date.isEmpty());
    }

    private void setTrackingEvents() {
        L.methodFlow(TAG, "setTrackingEvents");
        // The screen path carries today's formatted date, not the date of the paper being shown.
        TrackerUtil.getInstance().sendScreen(this, "/Paper/FrontPage/date=" + TrackerUtil.getFormattedCurrentDate());
        AppFlyerUtils.sendEvent("open_newspaper", null);
    }

    private void updateTickerNewsStatusByUser() {
        L.methodFlow(TAG, "updateTickerNewsStatusByUser");

        if(!mIsOfflineMode) setFlashTickerVisibility(SharedPrefsUtil.getInstance().getTickerShowStatus(this));
    }

    private void loadNewsFlashData() {
        L.methodFlow(TAG, "loadNewsFlashData");

        // On success the side menu is closed and the ticker built; on error the ticker row is
        // hidden.
        DataManager.getNewsFlashItemList(new DataManager.OnNewsFlashItemListReceivedListener() {
            @Override
            public void onNewsFlashItemListReceived(@NonNull List<NewsFlashItem> newsFlashItems) {
                closeSideMenu();
                showNewsFlash(newsFlashItems);
            }

            @Override
            public void onError() {
                setFlashTickerVisibility(false);
            }
        });
    }

    private void initToolbar() {
        L.methodFlow(TAG, "initToolbar");
        mToolbar.setNavigationIcon(R.drawable.ic_action_menu);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        // The toggle is kept in a field so that onDestroy can remove it and the side menu can
        // queue actions until the drawer is idle.
        mDrawerToggleListener = new SmoothActionDrawerToggle(this, mDrawer, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(mDrawerToggleListener);
        mDrawerToggleListener.syncState();
    }

    private void initSideMenuListener() {
        L.methodFlow(TAG, "initSideMenuListener");

        mSideMenu.setSideMenuListener(new ISideMenu() {
            @Override
            public void closeMenu() {
                mDrawer.closeDrawers();
                updateTickerNewsStatusByUser();
            }

            // Side-menu actions are postponed through runWhenIdle of the drawer toggle.
            @Override
            public void runAction(Runnable runnable) {
                mDrawerToggleListener.runWhenIdle(runnable);
            }
        });
    }

    public void setVisibilityToSideMenu(boolean isMenuVisible) {
        L.methodFlow(TAG, "setVisibilityToSideMenu");

        if (mDrawer != null) {
            // Offline always locks the drawer closed, whatever the argument.
            if (isOfflineMode()) {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            } else {
                mDrawer.setDrawerLockMode(isMenuVisible ?
                        DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    private void removeQuickNav() {
        L.methodFlow(TAG, "removeQuickNav");

        // Acts only when quick navigation is open, updating the segment text through the same id
        // that opened it.
        if (mIsQuickNavOpen) {
            mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
            toggleQuickNavigationLayout(false);
        }
    }

    public ArticleBlockerFragmentManager getArticleBlockerFragmentManager() {
        L.methodFlow(TAG, "getArticleBlockerFragmentManager");
        return mArticleBlockerFragmentManager;
    }

    private void closeSideMenu() {
        L.methodFlow(TAG, "closeSideMenu");
        // Refreshes the ticker visibility from the user setting as the menu closes.
        updateTickerNewsStatusByUser();
        mSideMenu.closeMenuInListener();
    }

    private void showNewsFlash(List<NewsFlashItem> newsFlashItems) {
        L.methodFlow(TAG, "showNewsFlash");
        // An empty list hides the ticker and leaves mEndlessScroller null.
        if (newsFlashItems.isEmpty()) {
            setFlashTickerVisibility(false);
            return;
        }

        LinearLayout.LayoutParams newsFlashParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int sideMargin = (int) getResources().getDimension(R.dimen.news_flash_text_view_side_margin);
        newsFlashParams.setMargins(sideMargin, 0, sideMargin, 0);
        int textColor = ContextCompat.getColor(this, android.R.color.white);

        // The scroller is created and started before the items are added to it.
        initEndlessScroller();
        runNewsFlashAnimation();

        for (int i = 0; i < newsFlashItems.size(); i++) {
            NewsFlashItem item = newsFlashItems.get(i);
            NewsFlashView newsFlashTV = new NewsFlashView(this, item);
            newsFlashTV.setLayoutParams(newsFlashParams);
            newsFlashTV.setOnClickListener(this);
            newsFlashTV.setText(item.getPublicationTime() + " > " + item.getTitle() + "  ");
            newsFlashTV.setTextSize(15);
            newsFlashTV.setTextColor(textColor);
            // Each view carries its list index as its tag, and onClick passes that tag to
            // onNewsFlashClick.
            newsFlashTV.setTag(i);
            if (mEndlessScroller != null) {
                mEndlessScroller.addView(newsFlashTV);
            }
        }

        // The ticker is built even when the user has turned it off and is then hidden, so turning
        // it on later only changes its visibility.
        if (!SharedPrefsUtil.getInstance().getTickerShowStatus(this)) {
            setFlashTickerVisibility(false);
        }
    }

    private void runNewsFlashAnimation() {
        L.methodFlow(TAG, "runNewsFlashAnimation");
        if (mEndlessScroller != null) mEndlessScroller.runThread();
    }

    private void initEndlessScroller() {
        L.methodFlow(TAG, "initEndlessScroller");
        mEndlessScroller = new EndlessScroller(this, mNewsFlashScroller.getId());

        mScrollListener = new IEndlessScroller() {
            @Override
            public void onNewsFlashClick(NewsFlashItem item, Object tag) {

                // Taps are tracked whenever an item exists, but only items with a non-empty link
                // open the article viewer.
                if (item != null) {
                    TrackerUtil.getInstance().sendScreen(NewspaperRadaeeActivity.this,
                            "/Mivzakim/ID=" + item.getGuid() + "/prof=Mivzak");
                    if (!TextUtils.isEmpty(item.getLink())) {
                        closeSideMenu();
                        Article newsFlatArticle = new Article(item.getTitle(), item.getLink(), item.getLink());
                        IntentUtil.getInstance().startArticleViewer(NewspaperRadaeeActivity.this, newsFlatArticle,
                                "news_splash", false);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        L.methodFlow(TAG, "onClick");

        // Every click, ticker items included, is ignored while an archive paper is downloading.
        if (mReadyForDownloadFragment != null && mReadyForDownloadFragment.isDownloading()) {
            /** We should stop clicking when download process is in processing */
            return;
        }

        switch (v.getId()) {
            case R.id.tv_musafim:
                mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
                toggleBottomBarLayouts(BottomLayouts.musafim);
                break;
            case R.id.tv_quick_navigation:
                mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
                toggleBottomBarLayouts(BottomLayouts.quickNavigation);
                break;
            case R.id.tv_prior_papers:
                // The download fragment is reset to its first page before the old papers layout
                // toggles.
                mReadyForDownloadFragment.setFirstPageCurrent();
                toggleOldPapers();
                break;
            default:
                // Any other id is treated as a ticker item and cast to NewsFlashView.
                mScrollListener.onNewsFlashClick(((NewsFlashView) v).getNewsFlashItem(), v.getTag());
        }
    }

    public void setFlashTickerVisibility(boolean isVisible) {
        L.methodFlow(TAG, "setFlashTickerVisibility");
        // Hiding uses INVISIBLE rather than GONE, so the row keeps its space; the adapter is
        // notified afterwards.
        int visibility = (!isVisible) ? View.INVISIBLE : View.VISIBLE;
        mNewsFlashScroller.setVisibility(visibility);
        mNewsFlashTitle.setVisibility(visibility);
        if( mPDFPagerAdapter != null ){
            mPDFPagerAdapter.notifyDataSetChanged();
        }
    }

    private void setFileAddressListAndReverse(List<Page> pageList) {
        L.methodFlow(TAG, "setFileAddressListAndReverse");
        L.i("Newspaper total pages " + mTotalPages);
        mFileAddressList = pageList;
        // Reverses the given list in place. For a list in page order, position 0 then holds the
        // last page and the front page sits at mTotalPages - 1.
        Collections.reverse(mFileAddressList);
    }

    private void initRequestedStartPageIndex() {
        // Counts positions while walking the list; if several pages share the path the last match
        // wins, and no match leaves mRequestedStartPage at -1.
        int currentItemIndex = 0;

        for (Page page : mFileAddressList) {
            if (page.getPdfFilePath().equals(mRequestedStartPagePath)) {
                mRequestedStartPage = currentItemIndex;
            }

            currentItemIndex++;
        }
    }

    private void setFileAddressList(List<Page> pageList) {
        L.methodFlow(TAG, "setFileAddressList");
        mFileAddressList = pageList;
    }

    /**
     * Init PDF viewer
     */
    private void initPager() {
        L.methodFlow(TAG, "initPager");

        // An empty list shows the not-available text. A list of null placeholders is not empty, so
        // it still reaches the adapter.
        if (mFileAddressList.isEmpty()) {
            L.d(TAG, "init pager mFileAddressList is empty. returning.");
            mTvPaperNotAvailable.setVisibility(View.VISIBLE);
            /** In case of empty paper we need to hide page indicator counter */
            mPageCounter.setVisibility(View.GONE);
            return;
        }

        /** Older API levels get the page counter position set explicitly */
        if (Build.VERSION.SDK_INT < 18) {
            mPageCounter.setNewParamsAndViewLocation(false);
        }

        mTvPaperNotAvailable.setVisibility(View.GONE);
        /** setting up viewpager */
        mPDFPagerAdapter = new PdfPagerAdapter(mFileAddressList, this);
        mPdfPager.setAdapter(mPDFPagerAdapter);

        handleLastVersionAndDateSeen();

        // Start position, in order of priority: a requested index; the front page for blocked or
        // limited readers; today's or a previous paper's last viewed position from the go to
        // extra; otherwise the front page, with an optional return-to-page dialog.
        if (mRequestedStartPage > -1) {
            // Means we want to navigate the opening of the pdf to a specific page
            mPdfPager.setCurrentItem(mRequestedStartPage);
            mRequestedStartPage = -1;
            mRequestedStartPagePath = null;

        } else {
            boolean shouldGoToLastViewedPagePopup = shouldGoToLastViewedPageInTodaysPaper();
            L.d(TAG, "initPager - able to view full paper? " + ableToViewFullPaper() +
                    " is blocking newspaper ? " + mIsBlockingNewspaper +
                    " should go to last viewed page ? " + shouldGoToLastViewedPagePopup + " ");

            if (mIsBlockingNewspaper || !ableToViewFullPaper()) {
                // mTotalPages - 1 is the front page; a limited reader with one page lands on
                // position 0.
                mPdfPager.setCurrentItem(mTotalPages - 1);

            } else {
                if (shouldGoToLastViewedPagePopup) {
                    // go to last viewed page on today's paper
                    mRequestedStartPage = mLastViewedPage;
                    mPdfPager.setCurrentItem(mRequestedStartPage);
                    L.d(TAG, "should display last viewed page popup ? " + shouldDisplayLastViewedPagePopup());

                } else if (mShouldGoToLastViewedPageInPreviousPaper) {
                    // go to last viewed page on a previous paper
                    mPdfPager.setCurrentItem(mLastViewedPageInPreviousPaper);

                } else {
                    mPdfPager.setCurrentItem(mTotalPages - 1);

                    if (shouldDisplayLastViewedPagePopup()) {
                        showLastViewedPagePopupIfNeeded();
                    }
                }
            }
        }

        // On the first build the listener is added after the initial setCurrentItem calls, so
        // those jumps never reach onPageSelected and are not saved.
        mPdfPager.addOnPageChangeListener(this);
    }

    private boolean shouldGoToLastViewedPageInTodaysPaper() {
        L.methodFlow(TAG,"shouldGoToLastViewedPageInTodaysPaper");

        // Applies only to today's paper; shouldGoToLastViewedPageInPreviousPaper reads the same go
        // to extra for other papers.
        if(mPdfPages != null && mPdfPages.isTodayNewsPaper()){
            return getIntent().getBooleanExtra("go to", false);
        }

        return false;
    }

    private void formatCurrentNewspaperDate() {
        L.methodFlow(TAG, "formatCurrentNewspaperDate");
        String date = getIntent().getStringExtra("date");

        // A date extra is used exactly as given; otherwise today's date is formatted as
        // yyyy-MM-dd, the same form getPdfPages compares with the stored date.
        if (date != null && !date.isEmpty()) {
            mCurrentFormattedNewspaperDate = date;

        } else {
            mCurrentFormattedNewspaperDate = DateFormatUtil.getInstance().formatDate(
                    Calendar.getInstance().getTime(), "yyyy-MM-dd");
        }
    }

    private boolean shouldGoToLastViewedPageInPreviousPaper() {
        L.methodFlow(TAG,"shouldGoToLastViewedPageInPreviousPaper");

        if(mPdfPages != null && !mPdfPages.isTodayNewsPaper()){
            return getIntent().getBooleanExtra("go to", false);
        }

        return false;
    }

    private int getLastViewedPageInPreviousPaper() {
        L.methodFlow(TAG,"getLastViewedPageInPreviousPaper");

        // Returns -1 when no previous-paper page is wanted; initPager reads the value only when
        // mShouldGoToLastViewedPageInPreviousPaper is true.
        if(mShouldGoToLastViewedPageInPreviousPaper){
            return mLastViewedPage;
        }

        return -1;
    }

    private boolean shouldDisplayLastViewedPagePopup() {
        L.methodFlow(TAG,"shouldDisplayLastViewedPagePopup");

        // Only today's paper can show the popup. When deferred, this returns false and
        // toggleQuickNavigationLayout shows the popup once quick navigation opens.
        if(mPdfPages != null && mPdfPages.isTodayNewsPaper()){
            boolean shouldDisplayLastViewedPagePopup = SharedPrefsUtil.getInstance().shouldDisplayLastViewedPagePopup(this);

            if(shouldDisplayLastViewedPagePopup && (
                    (mCurrentlyClickedLayoutButton == BottomLayouts.oldPapers
                            || (mCurrentlyClickedLayoutButton == BottomLayouts.musafim)))){

                /**
                 * if last view page popup is set to be displayed, and the old papers or musafim layout is open,
                 * the popup is deferred.
                 */
                mDeferLastViewedPagePopup = true;
                shouldDisplayLastViewedPagePopup = false;
            }

            return shouldDisplayLastViewedPagePopup;
        }

        return false;
    }

    private void handleLastVersionAndDateSeen() {
        L.methodFlow(TAG, "handleLastVersionAndDateSeen");

        // Copies the current version and date into the last-seen keys; this runs after the pager
        // is built and when a download ends.
        String lastVersionSeen = SharedPrefsUtil.getInstance().getPdfPagesVersion(this);
        String lastDateSeen = SharedPrefsUtil.getInstance().getCurrentPdfPagesDate(this);

        SharedPrefsUtil.getInstance().saveLastPdfVersionSeen(this, lastVersionSeen);
        SharedPrefsUtil.getInstance().saveLastPdfDateSeen(this, lastDateSeen);
    }

    private void showLastViewedPagePopupIfNeeded() {
        L.methodFlow(TAG, "showLastViewedPagePopupIfNeeded");

        // A blocked paper gets no dialog, and in that case the stored flag below is left
        // untouched.
        if(mIsBlockingNewspaper) return;

        // Example: with 20 pages and a stored position of 19, the pager is already on the front
        // page, so no dialog is shown.
        boolean isLastViewedTheLastPage = (mLastViewedPage == mTotalPages -1);

        if(!isLastViewedTheLastPage){
            // Each button saves its choice before moving: either the stored position or the front
            // page.
            DialogHelper.showReturnToLastPageDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRequestedStartPage = mLastViewedPage;
                    saveLastViewedPageIfNeeded(mRequestedStartPage);
                    mPdfPager.setCurrentItem(mRequestedStartPage);
                }

            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLastViewedPageIfNeeded(mTotalPages -1);
                    mPdfPager.setCurrentItem(mTotalPages -1);
                }
            });
        }

        // Cleared whether or not the dialog appeared, so the popup is offered at most once per
        // stored flag.
        SharedPrefsUtil.getInstance().saveShouldDisplayLastViewedPagePopup(this, false);
    }

    /**
     * Fills the address list with empty placeholders for the expected page count.
     */
    private void setMaxPageCount() {
        L.methodFlow(TAG, "setMaxPageCount, setting to - " + mTotalPages);
        // Example: a subscriber with a 24-page PDFPages gets 24 null entries; a limited reader, or
        // a null paper, gets 1.
        mFileAddressList.clear();

        if (ableToViewFullPaper() && mPdfPages != null) {
            mTotalPages = mPdfPages.getPagesCount();

        } else {
            mTotalPages = 1;
        }

        for (int i = 0; i < mTotalPages; i++) {
            mFileAddressList.add(null);
        }
    }

    /**
     * we need to know what is the last page the user has seen, so if he enters again within
     * 10 minutes, it will continue to view this pdfPages last viewed page.
     */
    private void setupLastViewedPage() {
        L.methodFlow(TAG, "setupLastViewedPage");
        final long newspaperExitTime = SharedPrefsUtil.getInstance().getNewspaperExitTime(this);
        final long timeDiff = System.currentTimeMillis() - newspaperExitTime;
        // toMinutes truncates: an exit 10 min 59 s ago gives 10, still inside the window, while 11
        // min gives 11 and the position keeps its current value.
        final int timeDiffInMins = (int) TimeUnit.MILLISECONDS.toMinutes(timeDiff);
        boolean shouldGoToLastViewedPage = shouldGoToLastViewedPageInTodaysPaper();
        // This call can also raise mDeferLastViewedPagePopup when old papers or sections are
        // selected, for example when loadTodayNewsPaper runs it again.
        boolean shouldDisplayLastViewedPopup = shouldDisplayLastViewedPagePopup();

        // Any one of the three conditions loads the stored position; otherwise mLastViewedPage
        // keeps its current value.
        if (shouldGoToLastViewedPage || shouldDisplayLastViewedPopup ||
                timeDiffInMins <= 10) {
            mLastViewedPage = SharedPrefsUtil.getInstance().getLastViewedPageNumber(this);
        }

        L.i("NewspaperRadaeeActivity got lastViewedPage " + mLastViewedPage);
    }

    /**
     * true unless the old papers or musafim layout is open.
     */
    public boolean isPagerShowing() {
        L.methodFlow(TAG, "isPagerShowing");
        return mCurrentlyClickedLayoutButton != BottomLayouts.oldPapers &&
                mCurrentlyClickedLayoutButton != BottomLayouts.musafim;
    }

    /**
     * saves the last displayed page and the date of this pdf pages to shared preferences.
     */
    private void saveLastViewedPageIfNeeded(int lastViewed) {
        L.methodFlow(TAG, "saveLastViewedPageIfNeeded pageNumber = " + lastViewed);

        // Nothing is saved while old papers or sections cover the pager, or when no paper is
        // loaded. The paper date is stored with the position, and getPdfPages uses it to reopen
        // that paper.
        if (isPagerShowing() && mPdfPages != null) {
            SharedPrefsUtil.getInstance().saveLastViewedPageNumber(this, lastViewed);
            SharedPrefsUtil.getInstance().saveLastViewedPaperDate(this, mPdfPages.getDate());
        }
    }

    public int getLastViewedPage() {
        L.methodFlow(TAG, "getLastViewedPage");
        return mLastViewedPage;
    }

    public void toggleOldPapers() {
        L.methodFlow(TAG, "toggleOldPapers");
        // Toggles through toggleBottomBarLayouts, so a second call while old papers are selected
        // clears the selection and closes the layout.
        mSegmentView.changeSegmentTextColor(R.id.tv_prior_papers);
        toggleBottomBarLayouts(BottomLayouts.oldPapers);
    }

    private void toggleMusafimLayout(boolean isOpen) {

        L.methodFlow(TAG, "toggleMusafimLayout toOpen = " + isOpen);

        // With true the sections layout toggles by its height; with false it closes. The page
        // counter is hidden in both cases.
        if (mPageCounter.getVisibility() == View.VISIBLE) mPageCounter.setVisibility(View.GONE);

        if (isOpen) {
            if (mSectionsView.getHeight() > 50) {
                animateViewFullScreen(false, mSectionsView);

            } else {
                animateViewFullScreen(true, mSectionsView);
            }

        } else {
            animateViewFullScreen(false, mSectionsView);

        }
    }

    private void toggleQuickNavigationLayout(boolean toOpen) {
        L.methodFlow(TAG, "toggleQuickNavigationLayout toOpen = " + toOpen);

        // Opening blocks paging, moves the page counter and shows any deferred last-viewed popup;
        // an open request while the view is already taller than 50 px closes it instead.
        if (toOpen) {
            if (mQuickNavView.getHeight() > 50) {
                closeQuickNavigationLayout();

            } else {
                animateQuickNavigationView(true);
                blockPaperTouch(true); // stop pdf paging when quick navigation is open.
                mPageCounter.setNewParamsAndViewLocation(true);
                mPdfPager.disablePaging();

                if(mDeferLastViewedPagePopup){
                    mDeferLastViewedPagePopup = false;
                    showLastViewedPagePopupIfNeeded();
                }
            }

        } else {
            closeQuickNavigationLayout();
        }
    }

    private void closeQuickNavigationLayout() {
        L.methodFlow(TAG, "closeQuickNavigationLayout");
        // Undoes each opening step: the animation, the paging block and the counter position.
        animateQuickNavigationView(false);
        blockPaperTouch(false);
        mPageCounter.setNewParamsAndViewLocation(false);
        mPdfPager.enablePaging();
    }

    private void hideToolbarAndPager() {
        L.methodFlow(TAG, "hideToolbarAndPager");
        mToolbar.setVisibility(View.GONE);
        mPdfPager.setVisibility(View.GONE);
    }

    private void showToolbarAndPager() {
        L.methodFlow(TAG, "showToolbarAndPager");
        mToolbar.setVisibility(View.VISIBLE);
        mPdfPager.setVisibility(View.VISIBLE);
    }

    private void toggleBottomBarLayouts(BottomLayouts clickedBottomLayout) {
        L.methodFlow(TAG, "toggleBottomBarLayouts");
        // Tapping the selected button again clears the selection to none. The switch then toggles
        // the tapped layout and closes the others. Example: sections are open and sections is
        // tapped: the selection becomes none, and toggleMusafimLayout(true) sees a height above 50
        // px and closes it.
        if (clickedBottomLayout.equals(mCurrentlyClickedLayoutButton)) {
            mCurrentlyClickedLayoutButton = BottomLayouts.none;

        } else {
            mCurrentlyClickedLayoutButton = clickedBottomLayout;
        }

        switch (clickedBottomLayout) {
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

    private void animateQuickNavigationView(boolean shouldOpenQuickNav) {
        L.methodFlow(TAG, "animateQuickNavigationView");
        // Turns the pager position into a zero-based page index: 20 pages and item 17 give 2.
        int pageIndex = mTotalPages - mPdfPager.getCurrentItem() - 1;
        mQuickNavView.animateOpenClose(pageIndex, shouldOpenQuickNav);
    }

    public boolean isFromSavedPapersInDrawer() {
        return (mIsSavedPapersFromSideMenu || mIsSideMenuNavigationMode);
    }

    public boolean isOfflineMode() {
        L.methodFlow(TAG, "isOfflineMode");
        return mIsOfflineMode;
    }

    public void loadTodayNewsPaper() {
        L.methodFlow(TAG, "loadTodayNewsPaper");
        // Swaps in today's paper and repeats configuration, offline setup and pager building, then
        // jumps to the front page and refreshes the quick navigation and sections data.
        // initAddressListAndViewPager dereferences mMainLoader, so this needs the service to be
        // connected.
        mPdfPages = SharedPreferenceWrapper.getTodayPdfPages();
        configureMemberVariables();
        initOfflineModeIfNeeded();
        initAddressListAndViewPager();
        mPageCounter.setVisibility(View.GONE);
        mPdfPager.setCurrentItem(mTotalPages - 1);

        if (mQuickNavView != null) {
            /** In order to restore quickNav thumbnails we need to init the section matrix again */
            mQuickNavView.setNewData(mPdfPages);
            mSectionsView.setNewData(mPdfPages);
            mQuickNavView.changeHeaderName(1);
        }
    }

    private void blockPaperTouch(boolean shouldBlock) {
        L.methodFlow(TAG, "blockPaperTouch");
        // Keeps mIsQuickNavOpen in step with paging, so that taps and back presses can tell that
        // quick navigation is open.
        mIsQuickNavOpen = shouldBlock;
        if (shouldBlock) {
            mPdfPager.disablePaging();

        } else {
            mPdfPager.enablePaging();
        }
    }

    @Nullable
    private PDFPages getPdfPages() {
        L.methodFlow(TAG, "getPdfPages");
        // Order of choice: a non-empty date extra loads that archived paper; a go to extra with a
        // stored last-viewed date different from today's loads that paper; otherwise today's paper
        // is used.
        String requestedDate = getIntent().getStringExtra("date");
        String lastViewedPaperDate = SharedPrefsUtil.getInstance().getLastViewedPaperDate(this);

        if (requestedDate != null && !requestedDate.isEmpty()) {
            return PdfPagesArchiveManager.getInstance().getPdfPagesByDate(requestedDate);

        } else {
            if (getIntent().getBooleanExtra("go to", false) &&
                    (lastViewedPaperDate != null && !lastViewedPaperDate.equals(mCurrentFormattedNewspaperDate))) {
                return PdfPagesArchiveManager.getInstance().getPdfPagesByDate(lastViewedPaperDate);

            } else {
                return SharedPreferenceWrapper.getTodayPdfPages();
            }
        }
    }

    private String getCallerName() {
        L.methodFlow(TAG, "getCaller");
        // Returns the caller extra, or an empty string when there is no intent; callers still
        // null-check, because the extra itself may be absent.
        Intent intent = getIntent();

        if (intent != null) {
            return intent.getStringExtra("caller");
        }

        return "";
    }

    private boolean isActivityCalledFromOldPaper() {
        return getCallerName() != null && getCallerName().equals("old_papers");
    }

    private boolean isActivityCalledFromSplash() {
        L.methodFlow(TAG, "isActivityCalledFromSplash");
        return getCallerName() != null && getCallerName().equals("splash");
    }

    private boolean isActivityCalledFromSplashLastViewedPage() {
        L.methodFlow(TAG, "isActivityCalledFromSplashLastViewedPage");
        return getCallerName() != null && getCallerName().equals("splash_back");

    }

    /**
     * iService Delegate methods ,
     * Related to the loading of PdfPages data and start download intent service
     */

    @Override
    public void stopService() {
        L.methodFlow(TAG, "stopService");
        // Refreshes the adapter; the seen version and date are updated only while the app is in
        // the foreground.
        if (mPDFPagerAdapter != null) {
            mPDFPagerAdapter.notifyDataSetChanged();
            if (!RalvaniaApp.getInstance().isInBackground()) {
                handleLastVersionAndDateSeen();
            }
        }
    }

    /**
     * Shows the tutorials attached to this newspaper activity.
     */
    public void showTutorialsIfNeeded() {
        L.methodFlow(TAG, "showTutorialsIfNeeded");
        TutorialManager.showPapersTutorials(this);
    }

    public void onDownloadStarted(List<Page> addressList) {
        L.methodFlow(TAG, "onDownloadStarted");

        // Ignored while an archived paper is shown. Otherwise the loader's list replaces the
        // current entries, the page count is recomputed and the pager rebuilt.
        if (mPdfPages != null && !mPdfPages.isTodayNewsPaper()) {
            //showing downloaded newspaper, returning
            return;
        }

        mFileAddressList = addressList;

        if (ableToViewFullPaper() && mPdfPages != null) {
            mTotalPages = mPdfPages.getPagesCount();

        } else {
            mTotalPages = 1;
        }

        initPager();
    }

    @Override
    public void onDownloadFinishedOnePage(String filePath, int pageNumber, int totalCount) {
        L.methodFlow(TAG, "onDownloadFinishedOnePage");

        // Pages arriving for today's paper are ignored while an older paper is on screen.
        if (mPdfPages != null && !mPdfPages.isTodayNewsPaper()) {
            //showing an old paper, we don't want to put the downloaded paper in the viewPager
            return;
        }

        if (filePath == null) {
            return;
        }

        L.i("onDownloadFinishedOnePage: Newspaper got file " + filePath + ", page " +
                pageNumber + " from " + totalCount + "current item is " + mPdfPager.getCurrentItem());
        // Turns the downloaded page number into a pager index: with 20 pages, page 0 gives 19.
        // Only the current item and its two neighbours are refreshed here; other indices are left
        // as they are.
        int index = mTotalPages - pageNumber - 1;

        if (index == mPdfPager.getCurrentItem()) {
            mPDFPagerAdapter.updateItem(mPdfPager.getCurrentItem(), filePath);

        } else if (index == mPdfPager.getCurrentItem() - 1) {
            mPDFPagerAdapter.updateItem(mPdfPager.getCurrentItem() - 1, filePath);

        } else if (index == (mPdfPager.getCurrentItem() + 1)) {
            mPDFPagerAdapter.updateItem(mPdfPager.getCurrentItem() + 1, filePath);
        }
    }

    @Override
    public void onDownloadFinished(PDFPages pdfPages) {
        L.methodFlow(TAG, "onDownloadFinished");
        handleLastVersionAndDateSeen();
    }

    /** ViewPager Page Change Listener */
    @Override
    public void onPageSelected(int currentPage) {
        // Example: with 20 pages, position 19 reports page=1_of_20 and sets the quick navigation
        // header to 1.
        L.i("NewspaperRadaeeActivity page " + currentPage);

        String readerAnalyticsPage = "/Paper/Pages/date=" + TrackerUtil.getFormattedCurrentDate() +
                "/page=" + (mTotalPages - currentPage) + "_of_" + mTotalPages;
        TrackerUtil.getInstance().sendScreen(this, readerAnalyticsPage);

        mLastViewedPage = currentPage;

        // The counter is updated only while sections are closed, that is under 50 px high.
        if (mSectionsView.getHeight() < 50) {
            mPageCounter.updatePageCounter(mTotalPages - currentPage, mTotalPages, this);
        }

        /**  updating the quick navigation header to the current page */
        mQuickNavView.changeHeaderName(mTotalPages - currentPage);

        L.i("NewspaperRadaeeActivity setting zoom to default");
        // Each page change resets zoom and saves the position, subject to isPagerShowing.
        mPDFPagerAdapter.setPagesZoomToDefault();
        saveLastViewedPageIfNeeded(mLastViewedPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * PDFLayout - listener tapping
     */
    @Override
    public void OnPDFAnnotTapped(VPage page, com.radaee.pdf.Page.Annotation annotation) {
        // While quick navigation is open, any tap closes it and resets the layout status instead
        // of following a link.
        if (mIsQuickNavOpen) {
            // Means we in quick navigation mode as thumbnails layout is displayed !
            mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
            toggleQuickNavigationLayout(false);

            if (mPDFPagerAdapter != null) {
                mPDFPagerAdapter.setStatusNoneOnPdfLayout();
            }

            mPdfPager.setCurrentItemStatusNone();
            return;
        }

        if (mIsOfflineMode) {
            /** doing nothing in offline mode */
            return;
        }

        L.i("NewspaperRadaeeActivity annotation exists " + (annotation != null));
        if (annotation != null) {
            // Means there is a click on link, close the side menu first
            closeSideMenu();

            String link = annotation.GetURI();
            L.i("NewspaperRadaeeActivity annotation link " + link);
            // Links containing externalurl=true open outside the app through ACTION_VIEW; every
            // other link opens in the in-app article viewer as a link-only article.
            if (link != null && link.contains("externalurl=true")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

            } else {
                // Create an empty article to initiate a composite article in
                Article newspaperArticle = new Article();
                newspaperArticle.setAndroid(link);
                newspaperArticle.setLink(link);
                IntentUtil.getInstance().startArticleViewer(this,
                        newspaperArticle, "NewspaperActivityOnline", false);
            }

        } else {
            L.e("Annotation is null in tap");
        }
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayoutView pdfLayoutView, PDFLayout pdfLayout, float v, float v1) {
        return false;
    }

    @Override
    public void OnPDFPageModified(int i) {

    }

    @Override
    public void OnPDFPageChanged(int i) {

    }

    @Override
    public void OnPDFBlankTapped() {
        // A tap on a blank area closes quick navigation if it is open.
        removeQuickNav();
    }

    @Override
    public void OnPDFOpenURI(String s) {

    }

    @Override
    public void OnPDFOpenJS(String s) {

    }

    @Override
    public void OnPDFOpenMovie(String s) {

    }

    @Override
    public void OnPDFOpenSound(int[] ints, String s) {

    }

    @Override
    public void OnPDFOpenAttachment(String s) {

    }

    @Override
    public void OnPDFOpen3D(String s) {

    }

    @Override
    public void onFlashTickerVisibilityChanged(boolean shouldShow) {
        // Called by the side menu when the user changes the ticker setting.
        setFlashTickerVisibility(shouldShow);
    }

    @Override
    public void onTrialDismissed() {
        // Tutorials postponed by the trial dialog in showScreensOnTop are shown here.
        showTutorialsIfNeeded();
    }

    @Override
    public void clickedThumbnailInQuickNavigation(int pageNumber) {
        // Turns a thumbnail page number into a pager position: with 20 pages, page 1 gives
        // position 19, the front page.
        mPdfPager.setCurrentItem(mTotalPages - pageNumber, true);
    }

    @Override
    public void paperHeaderTextUpdate(String title) {
        // A null title leaves the header unchanged.
        if (title != null) mTvTitleNewspaper.setText(title);
    }

    @Override
    @Nullable
    public PDFPages getCurrentPdfPages() {
        return mPdfPages;
    }

    @Override
    public void disableOtherClicks() {
        mSegmentView.disableClickForBottomLayoutButtons();
    }

    @Override
    public void enableOtherClicks() {
        mSegmentView.enableClickForBottomLayoutButtons(this);
    }

    @Override
    public void closeSectionsMenu() {
        L.methodFlow(TAG, "closeSectionsMenu");
        // Reuses the toggle, so the selection goes back to none and the sections view closes.
        toggleBottomBarLayouts(BottomLayouts.musafim);
        mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
    }

    @Override
    public void navigateToPage(int sectionIdx) {
        // Reads the section's first page from row sectionIdx of the quick navigation matrix and
        // mirrors it: with 20 pages and a first page of 4, the pager moves to 20 - 4 - 1 = 15.
        // mPdfPages must be non-null here.
        L.methodFlow(TAG, "navigateToPage() after section click");

        // first page number of the section
        int i = mQuickNavView.getSectionPageMatrix()[sectionIdx][0];
        String sectionName = mPdfPages.getSections().get(sectionIdx).getName();

        String sectionsAnalyticsPage = "Paper/Musafim/FrontPage/" + sectionName +
                "/date=" + TrackerUtil.getFormattedCurrentDate() + "/";
        TrackerUtil.getInstance().sendScreen(this, sectionsAnalyticsPage);

        // pages are stored in reverse order, so the page number is mirrored into a pager position
        int pagePositionInArray = mTotalPages - i - 1;
        String sectionsPageAnalyticsPage = "/Paper/Musafim/Pages/" + sectionName +
                "date=" + TrackerUtil.getFormattedCurrentDate() + "/page=" + i + "_of_" + mTotalPages;

        TrackerUtil.getInstance().sendScreen(this, sectionsPageAnalyticsPage);
        L.i("NewspaperRadaeeActivity section page " + i + ", page " + pagePositionInArray);
        mPdfPager.setCurrentItem(pagePositionInArray, true);
    }

    @Override
    public void onPurchaseClick(int clickSource) {
        L.methodFlow(TAG, "onPurchaseClick");

        // The container swallows every touch, so the paper underneath cannot be used while the
        // purchase screen is up.
        mPurchaseFragmentsContainer.setVisibility(View.VISIBLE);
        mPurchaseFragmentsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        SparseArray<Object> containers = new SparseArray<>();
        containers.put(0, mPurchaseFragmentsContainer);
        // Every call creates a new manager, which replaces the one that back presses and activity
        // results are routed to.
        mArticleBlockerFragmentManager = new ArticleBlockerFragmentManager(this, containers);
        PurchaseNewspaperFragment purchaseNewspaperFragment = new PurchaseNewspaperFragment();
        mArticleBlockerFragmentManager.startPurchaseFragment(purchaseNewspaperFragment);
        mArticleBlockerFragmentManager.setResultCallback(
                new ArticleBlockerFragmentManager.PurchaseResultCallback() {

                    @Override
                    public void onSuccessfulPurchase() {
                        L.methodFlow(TAG, "onSuccessfulPurchase");
                        // After a purchase, downloading is enabled and the service is started
                        // again with force_update. The extra stays on the shared intent, so later
                        // startService calls with it carry the extra too.
                        mPreviousPapersContainer.enableDownloadTV();
                        mSideMenu.showOrHidePurchase();
                        mServiceIntent.putExtra("force_update", true);
                        startService(mServiceIntent);
                    }
                });
    }

    /**
     * Internet detection helpers
     */
    @Override
    public void onConnect() {

        // In offline mode , we cant respond to network events !
        if (mIsOfflineMode) {
            // Offline screens keep their own indication mode and do not tell the download fragment
            // about the connection.
            mInternetConnectionView.setMode(-30);
            return;
        }

        if (mReadyForDownloadFragment != null) {
            mReadyForDownloadFragment.onConnectToInternet();
        }
    }

    @Override
    public void onDisconnect() {
        // The download fragment is told about the disconnect whether or not the screen is offline.
        if (!mIsOfflineMode) {
            // not in offline mode, show the no internet connection line
            mInternetConnectionView.setMode(-20);
        }
        if (mReadyForDownloadFragment != null) {
            mReadyForDownloadFragment.onDisconnectFromInternet();
        }
    }

    @Override
    public void OnPDFZoomStart() {

    }

    @Override
    public void OnPDFZoomEnd() {

    }

    @Override
    public void OnPDFSelectEnd(String s) {

    }

    public void animateTransparentRect(float x1, float y1, float x2, float y2, final GlobalLayoutListener listener) {

        // Only the first call applies the rectangle; later calls reuse it and only fade the
        // overlay in. The fade is posted to the overlay's queue, and a prior
        // setShouldStopOverlayAnimation(true) cancels one pending run together with its listener
        // call.
        RectF rect = new RectF(x1, y1, x2, y2);
        L.methodFlow(TAG, "animateTransparentRect");

        if (mIsFirstTimePresentingOverlay) {
            mOverlayImageView.setRect(rect);
            mOverlayImageView.requestLayout();
            mIsFirstTimePresentingOverlay = false;
        }

        mOverlayImageView.post(new Runnable() {
            @Override
            public void run() {
                if (mShouldStopOverlayAnimation) {
                    mShouldStopOverlayAnimation = false;
                    return;
                }

                mOverlayImageView.clearAnimation();
                mOverlayImageView.animate().alpha(1).setDuration(500).start();
                listener.onLayoutFinished();
            }
        });
    }

    public void togglePapersForAlreadyLoadedDate() {
        L.methodFlow(TAG, "togglePapersForAlreadyLoadedDate");

        // Reopening the list while today's paper is shown clears the previous-paper flags first.
        if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) {
            clearPreviousPaperWatchingFlags();
        }

        toggleOldPapers();
    }

    public void hideTransparentRect() {
        L.methodFlow(TAG, "hideTransparentRect");
        // Fades the overlay out over the same 500 ms that animateTransparentRect uses to fade it
        // in.
        mOverlayImageView.animate().alpha(0).setDuration(500).start();
    }

    public void setShouldStopOverlayAnimation(boolean shouldStopOverlayAnimation) {
        L.methodFlow(TAG, "setShouldStopOverlayAnimation");
        mShouldStopOverlayAnimation = shouldStopOverlayAnimation;
    }

    public int[] getContainerLocationOnScreen() {
        L.methodFlow(TAG, "getContainerLocationOnScreen");
        // Returns the top container's screen x and y in a two-element array.
        int[] location = new int[2];
        mTopHierarchyContainer.getLocationOnScreen(location);

        return location;
    }

    /**
     * Bottom layout selections; none means no layout is selected and the pager is in front.
     */
    private enum BottomLayouts {
        musafim, oldPapers, quickNavigation, none
    }

    /**
     * Called by animateTransparentRect once the overlay fade has started.
     */
    public interface GlobalLayoutListener {
        void onLayoutFinished();
    }


    /**
     * Implemented by mScrollListener to handle taps on ticker items.
     */
    interface IEndlessScroller {
        void onNewsFlashClick(NewsFlashItem newsFlashItem, Object tag);
    }
}
