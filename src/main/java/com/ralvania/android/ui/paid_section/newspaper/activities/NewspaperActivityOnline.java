/*
 * Runs the online newspaper screen: a paged PDF viewer whose pages arrive from the bound
 * MainLoader service through the IDownloadFinished callbacks, with a scrolling news flash ticker,
 * a side drawer and bottom-bar panels for quick navigation, sections and previous papers. onCreate
 * fixes the setup order: it loads ticker data, builds the fragments, wires the toolbar and drawer,
 * checks trial and purchase gating, and binds the service last, whose connection callback then
 * builds the pager. Access is gated by a trial popup and by a purchase blocker held in an
 * ArticleBlockerFragmentManager. Flags stored through SharedPreferenceWrapper ("watch down",
 * "watch saved", "watch old", "saved inside") are shared with other screens and decide which
 * previous-papers fragment opens and where Back leads. The pager runs in reverse: page number p
 * sits at index mTotalPages - p - 1, so the first page is at index mTotalPages - 1.
 */
package com.ralvania.android.ui.paid_section.newspaper.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.radaee.view.VPage;
import com.ralvania.android.R;
import com.ralvania.android.ads.IdxTask;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashItem;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.data_layer.services.interfaces.IDownloadFinished;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.ITrialDismissed;
import com.ralvania.android.ui.custom_views.EndlessScroller;
import com.ralvania.android.ui.custom_views.NewsFlashView;
import com.ralvania.android.ui.custom_views.PreviousPapersContainer;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleBlockerFragmentManager;
import com.ralvania.android.ui.free_section.article_viewer_screens.video.VideoIMA3activity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.SideMenuView;
import com.ralvania.android.ui.menu.SmoothActionDrawerToggle;
import com.ralvania.android.ui.menu.interfaces.ISideMenu;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PromotionCodeFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PurchaseNewspaperFragment;
import com.ralvania.android.ui.paid_section.newspaper.interfaces.IOnWarningDialogPurchaseClick;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download.ReadyForDownloadFragment;
import com.ralvania.android.utils.DialogHelper;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.ShatapUtil;
import com.ralvania.android.utils.TrackerUtil;
import com.ralvania.android.utils.TrialUtil;
import com.ralvania.android.utils.TutorialManager;
import com.ralvania.android.utils.UrlUtils;

import java.util.List;

/**
 * Besides being the viewer, the activity acts as the click handler for bottom tabs and ticker
 * items, the purchase target of warning dialogs, the download listener of the service, and the
 * context that the previous-papers fragments call back into.
 */
public class NewspaperActivityOnline extends NewspaperActivityAbstract implements View.OnClickListener,
        IOnWarningDialogPurchaseClick, IDownloadFinished, SideMenuView.IFlashTickerVisibilityCallback,
        ITrialDismissed, PreviousPapersContainer.IPreviousFragmentsContext {

    private static final String TAG = NewspaperActivityOnline.class.getName();

    /**
     * Created in initToolbar and removed from the drawer in onDestroy; the side menu listener
     * hands runnables to it so they run once the drawer is idle.
     */
    private SmoothActionDrawerToggle mDrawerToggleListener;
    /**
     * Stays null until onPurchaseClick or startPromotionFragment builds one, and each of those
     * calls replaces the previous instance, so every reader checks for null first.
     */
    private ArticleBlockerFragmentManager mArticleBlockerFragmentManager;

    /**
     * Set by showScreensOnTop; while true, the blocker check is skipped and tutorials are not
     * shown.
     */
    private boolean mIsShownTrialPopup;
    /**
     * Result of the last blocker check; initPager and the last-viewed-page popup read it so they
     * do not move pages or open dialogs under the purchase screen.
     */
    private boolean mIsBlockingNewspaper;
    private boolean mIsPromotionSuccess;

    /**
     * Read from the "side" intent extra in configureMemberVariables; when true, the screen opens
     * straight into saved papers and skips the blocker.
     */
    private boolean mIsSavedPapersFromSideMenu;

    /**
     * Created once, on the first configureMemberVariables call, and kept for the activity's
     * lifetime; later calls only refresh its container reference.
     */
    private ReadyForDownloadFragment mReadyForDownloadFragment;

    /**
     * The same tag is used when committing the fragment and when looking it up in
     * goToDownloadFragment, so the two must stay equal.
     */
    private final String READY_FOR_DOWNLOAD_FRAGMENT_TAG = "readyForDownload";
    /**
     * Lets decideFragmentAfterAnimation choose the default fragment for subscribed users only on
     * the first panel opening.
     */
    private boolean mFirstTimeOpenFragmentsOpen = true;
    /**
     * The overlay rectangle is applied only on the first animateTransparentRect call; coordinates
     * passed in later calls are not applied.
     */
    private boolean mIsFirstTimePresentingOverlay = true;
    /**
     * One-shot cancel flag: the next posted fade in animateTransparentRect consumes it, resets it
     * and returns without fading or calling the listener.
     */
    private boolean mShouldStopOverlayAnimation;


    /**
     * The order matters: initToolbar must run before initSideMenuListener because the listener's
     * runAction uses the drawer toggle it creates. configureMemberVariables must run before
     * showScreensOnTop, which reads the side-menu flag it sets. bindToServiceOnline creates
     * mServiceIntent, which the purchase and promotion success paths reuse later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadNewsFlashData();
        configureMemberVariables();
        initToolbar();
        initSideMenuListener();
        updateTickerNewsStatusByUser();
        showScreensOnTop(true);
        showOneOrThreeDaysDialogIfNeeded();
        bindToServiceOnline();
        setAdvertisingId();
    }

    @Override
    protected void onResume() {
        L.methodFlow(TAG, "onResume");
        super.onResume();
        // Restarts the ticker thread that onStop finished; it does nothing while ticker data has
        // not arrived yet.
        runNewsFlashAnimation();
        mSideMenu.showOrHidePurchase();
        // Menu items are rebuilt only when the stored user-data-updated flag is set; the purchase
        // entry is refreshed on every resume.
        if (SharedPrefsUtil.getInstance().getIsUserDataUpdated(this))
            mSideMenu.setupMenuItems();
    }

    @Override
    protected void onStop() {
        L.methodFlow(TAG, "onStop");
        super.onStop();
        // Stops the ticker thread so it does not keep running while the activity is not visible;
        // onResume starts it again.
        if (mEndlessScroller != null) mEndlessScroller.finishThread();
        stoppingProcess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the drawer listener and its child views so the drawer no longer refers to this
        // activity after destruction.
        if (mDrawer != null) {
            mDrawer.removeDrawerListener(mDrawerToggleListener);
            mDrawer.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first matching case in a fixed priority order: the open drawer,
        // then any open bottom panel, then launch-origin cases, then blocker screens, then
        // old-paper viewing, and finally leaving. A panel counts as open when its height is over
        // 50 pixels. Each panel branch returns without doing anything when the segment view
        // reports that its tab is not clickable.
        if (mDrawer.isDrawerOpen(Gravity.START)) mDrawer.closeDrawer(Gravity.START);
        else if (mQuickNavView.getHeight() > 50) {
            if (!mSegmentView.tvQuickNavHasClick()) return;
            removeQuickNav();
        } else if (mSectionsView.getHeight() > 50) {
            if (!mSegmentView.tvSectionsHasClick()) return;
            mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
            toggleBottomBarLayouts(BottomLayouts.musafim);
        } else if (mPreviousPapersContainer.getHeight() > 50) {
            // Non-subscribers leave the previous-papers panel either back to the old paper they
            // were viewing or by default Back handling, and never reach the download handling
            // below.
            if (!userIsSubscribed()) {
                if (beenWatchingOldPaper())
                    toggleOldPapers();
                else super.onBackPressed();
                return;
            }
            if (!mSegmentView.tvPriorPapersHasClick()) return;
            // For subscribers, Back first stops a running download; otherwise it collapses the
            // panel, unless the screen was opened from the side menu, in which case it leaves the
            // activity.
            if (mReadyForDownloadFragment != null && mReadyForDownloadFragment.isDownloading())
                mReadyForDownloadFragment.stopDownloadingNewspaper();
            else if (!mIsSavedPapersFromSideMenu && !mIsSideMenuNavigationMode)
                toggleOldPapers();
            else super.onBackPressed();
        } else if (isActivityCalledFromSplash()) {
            // When the screen was launched from the splash, Back does not return to the splash: it
            // records the back press and restarts FreeArticlesActivity on a cleared stack.
            SharedPrefsUtil.getInstance().saveDidPressBackInNewspaper(this, true);
            IntentUtil.getInstance().startActivityAndClearStack(this, FreeArticlesActivity.class);
            finish();
        } else if (isActivityCalledFromSplashLastViewedPage()) {
            SharedPrefsUtil.getInstance().saveDidPressBackInNewspaper(this, true);
            IntentUtil.getInstance().startActivityAndClearStack(this, FreeArticlesActivity.class);
            finish();
        } else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager.isPromotionSuccessShowing()) {
            L.d(TAG, "removing promotion success screen");
            // After removing the promotion success screen, the gating checks run again so the
            // paper is blocked or tutorials appear as needed.
            mArticleBlockerFragmentManager.removePromotion();
            showScreensOnTop(false);
        } else if (null != mArticleBlockerFragmentManager && mArticleBlockerFragmentManager.isPlainSuccessFragmentShowing()) {
            L.d(TAG, "plain success screen back pressed");
            mArticleBlockerFragmentManager.removeResultFragmentAfterSuccess();
        } else if (null != mArticleBlockerFragmentManager && mArticleBlockerFragmentManager.isCompositeSuccessFragmentShowing()) {
            L.d(TAG, "composite success screen back pressed");
            mArticleBlockerFragmentManager.activateCompositeSuccessClosingLogic();

        } else if (SharedPreferenceWrapper.getBoolean("watch old")) {
            // The "watch old" flag is one-shot and is cleared before returning to the
            // previous-papers section, so a second Back goes on to the next case.
            SharedPreferenceWrapper.save("watch old", false);
            goBackToPreviousPapersSection();
        } else if (beenWatchingOldPaper())
            goBackToPreviousPapersSection();
        else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager.isPromotionShowing())
            super.onBackPressed();
        else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager.isActivationShowing())
            super.onBackPressed();
        else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager.isResultShowing())
            super.onBackPressed();
        else {
            // The last case records the back press so other screens can react to it, and then
            // closes this activity.
            SharedPrefsUtil.getInstance().saveDidPressBackInNewspaper(this, true);
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.methodFlow(TAG, "onActivityResult");
        // Results are passed first to the fragment currently shown by the blocker manager, because
        // flows started from purchase or promotion fragments deliver their results to the
        // activity. When no blocker has been created, only the base class handles the result.
        Fragment currentDisplayedFragment = null;
        if (mArticleBlockerFragmentManager != null)
            currentDisplayedFragment = mArticleBlockerFragmentManager.getCurrentFragment();

        if (currentDisplayedFragment != null)
            currentDisplayedFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void goBackToPreviousPapersSection() {
        // Reloads today's paper first, then reopens whichever previous-papers fragment the user
        // came from, chosen by the "watch down" flag.
        loadTodayNewsPaper();
        if (SharedPreferenceWrapper.getBoolean("watch down"))
            goToDownloadFragment();
        else
            goToSavedPaperFragment();
    }

    @Override
    public void loadTodayNewsPaper() {
        // Replaces the pages with today's stored ones and rebuilds the pager, then jumps to index
        // mTotalPages - 1, the first page; for a 24-page paper that is index 23. This also runs
        // configureMemberVariables again, which re-reads the intent extras.
        mPdfPages = getTodayPdfPagesFromSharedPrefs();
        configureMemberVariables();
        initAddressListAndViewPager();
        mPDFPagerAdapter.notifyDataSetChanged();
        mPageCounter.setVisibility(View.GONE);
        mPdfPager.setCurrentItem(mTotalPages - 1);
        // Both navigation views are refreshed together, but only the quick navigation view is
        // checked for null before this.
        if (mQuickNavView != null) {
            mQuickNavView.setNewData(mPdfPages);
            mSectionsView.setNewData(mPdfPages);
            mQuickNavView.changeHeaderName(1);
        }
    }

    /**
     * toggleOldPapers flips the panel open or closed, so it is called only when the download
     * fragment is not already showing in an open panel; calling it then would close the panel.
     */
    private void goToDownloadFragment() {
        // Only open the download fragment folder if not already open
        Fragment downloadFragment = getSupportFragmentManager().findFragmentByTag(READY_FOR_DOWNLOAD_FRAGMENT_TAG);
        if (downloadFragment == null || !downloadFragment.isVisible() || !(mPreviousPapersContainer.getHeight() > 50))
            toggleOldPapers();
    }


    /**
     * isAfterAnimation is true only from onCreate; panel-closing paths pass false so the checks
     * run again. The trial popup is tried only while the pager is visible, the blocker check runs
     * whether or not the pager is visible, and tutorials appear only when neither the popup nor
     * the blocker showed.
     */
    public void showScreensOnTop(boolean isAfterAnimation) {
        L.methodFlow(TAG, "showScreensOnTop() - " + isAfterAnimation);

        if (isAfterAnimation && mIsSavedPapersFromSideMenu)
            return; //there is only saved papers here + no need for blocking

        // Reset first, so a popup shown on an earlier call does not suppress the blocker now.
        mIsShownTrialPopup = false;
        if (mPdfPager != null && mPdfPager.getVisibility() == View.VISIBLE)
            mIsShownTrialPopup = TrialUtil.showDialogIfNeeded(this, 5);
        mIsBlockingNewspaper = blockNewspaperIfNeeded();
        if (mPdfPager != null && mPdfPager.getVisibility() == View.VISIBLE)
            if (!mIsBlockingNewspaper && !mIsShownTrialPopup) showTutorialsIfNeeded();
    }

    /**
     * Skipped when the trial popup just showed or the screen opened into saved papers. Otherwise
     * the locked-screen hit is tracked on every check, even for users who may view the full paper,
     * and users who may not view it get the purchase screen.
     */
    private boolean blockNewspaperIfNeeded() {
        L.methodFlow(TAG, "blockNewspaperIfNeeded");
        L.w(TAG, "show blocker ? " + !mIsShownTrialPopup);
        if (!mIsShownTrialPopup && !mIsSavedPapersFromSideMenu) {
            TrackerUtil.getInstance().sendScreen(this, "/Locked/Tried-to-Enter-Paper/");
            if (!ableToViewFullPaper()) {
                L.f(TAG, "Block From feed....");
                onPurchaseClick(2);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null until a purchase or promotion screen has been opened.
     */
    public ArticleBlockerFragmentManager getArticleBlockerFragmentManager() {
        L.methodFlow(TAG, "getArticleBlockerFragmentManager");
        return mArticleBlockerFragmentManager;
    }

    private void commitDownloadFragmentToContainer() {
        // replace() swaps out any fragment already in the download frame; commit() schedules the
        // transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(mPreviousPapersContainer.getFrameIdForDownloadFragment(),
                mReadyForDownloadFragment, READY_FOR_DOWNLOAD_FRAGMENT_TAG).commit();
    }

    /**
     * Runs from onCreate and again from every loadTodayNewsPaper. The two previous-papers
     * fragments are linked to each other only once, when the download fragment is first created.
     * The "nav" and "side" extras are re-read each time.
     */
    @Override
    protected void configureMemberVariables() {
        super.configureMemberVariables();
        // Coming from the free articles screen means the user is not returning from an old paper,
        // so stale watch flags are cleared before they can steer the panel.
        if (getCallerName() != null && getCallerName().equals("free_articles"))
            clearPreviousPaperWatchingFlags();
        if (mReadyForDownloadFragment == null) {
            mReadyForDownloadFragment = ReadyForDownloadFragment.newInstance();
            mSavedPapersFragment.setOtherFragmentRef(mReadyForDownloadFragment);
            mReadyForDownloadFragment.setOtherFragmentRef(mSavedPapersFragment);
            commitDownloadFragmentToContainer();
        }
        mReadyForDownloadFragment.setContainerRef(mPreviousPapersContainer);
        mIsSideMenuNavigationMode = getIntent().getBooleanExtra("nav", false);

        mIsSavedPapersFromSideMenu = getIntent().getBooleanExtra("side", false);
        // There are three cases: opening from the side menu jumps to saved papers and enables tabs
        // only for subscribers. Non-subscribers arriving any other way get the tabs with
        // downloading disabled and faded. Subscribers get the tabs unchanged.
        if (mIsSavedPapersFromSideMenu) {
            goToSavedPaperFragment();
            disableButtonsForNonSubscribersWhenEnteringFromSideMenu();
            if (userIsSubscribed()) mSegmentView.enableClickForBottomLayoutButtons(this);
        } else if (!userIsSubscribed()) {
            mSegmentView.enableClickForBottomLayoutButtons(this);
            mPreviousPapersContainer.disableDownloadTV();
            mPreviousPapersContainer.setDownloadFadeColor();
        } else mSegmentView.enableClickForBottomLayoutButtons(this);
    }

    /**
     * Clears only the download and saved flags; "watch old" and "saved inside" are left for their
     * own one-shot handling.
     */
    private void clearPreviousPaperWatchingFlags() {
        L.methodFlow(TAG, "clearPreviousPaperWatchingFlags ");
        SharedPreferenceWrapper.save("watch down", false);
        SharedPreferenceWrapper.save("watch saved", false);
    }


    private void initSideMenuListener() {
        L.methodFlow(TAG, "initSideMenuListener");
        // closeMenu reapplies the stored ticker preference because the menu can change it.
        // runAction defers work to the drawer toggle so it runs once the drawer is idle rather
        // than mid-slide.
        mSideMenu.setSideMenuListener(new ISideMenu() {
            @Override
            public void closeMenu() {
                mDrawer.closeDrawers();
                updateTickerNewsStatusByUser();
            }

            @Override
            public void runAction(Runnable runnable) {
                mDrawerToggleListener.runWhenIdle(runnable);
            }
        });
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        //Create a listener for drawer actions
        mDrawerToggleListener = new SmoothActionDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(mDrawerToggleListener);
        mDrawerToggleListener.syncState();
    }

    /**
     * Subscribers keep the normal look; only non-subscribers get greyed tabs and a disabled, faded
     * download option.
     */
    private void disableButtonsForNonSubscribersWhenEnteringFromSideMenu() {
        if (!userIsSubscribed()) {
            mSegmentView.setDisabledLookForMusafimAndQuickNav();
            mPreviousPapersContainer.setDownloadFadeColor();
            mPreviousPapersContainer.disableDownloadTV();
        }
    }

    public void goToSavedPaperFragment() {
        // Returns without toggling when the "savedPapers" fragment is visible and the panel is
        // open, because a toggle would close it.
        Fragment toggle = getSupportFragmentManager().findFragmentByTag("savedPapers");
        if (toggle != null && toggle.isVisible() && mPreviousPapersContainer.getHeight() > 50) return;
        toggleOldPapers();
        // A non-empty "date" extra marks viewing of a saved paper; non-subscribers doing so may
        // not download.
        if (isWatchingSavedPaper() && !userIsSubscribed()) {
            mPreviousPapersContainer.disableDownloadTV();
            mPreviousPapersContainer.setDownloadFadeColor();
        }
    }

    /**
     * True only when the "date" extra is present and not empty; null and "" both count as not
     * watching.
     */
    private boolean isWatchingSavedPaper() {
        String date = getIntent().getStringExtra("date");
        return date != null && !date.isEmpty();
    }

    private void loadNewsFlashData() {
        L.methodFlow(TAG, "loadNewsFlashData");
        // The callbacks arrive asynchronously. On success, the side menu is closed before the
        // ticker is built; on error, the ticker is hidden.
        DataManager.getNewsFlashItemList(new DataManager.OnNewsFlashItemListReceivedListener() {
            @Override
            public void onNewsFlashItemListReceived(@NonNull List<NewsFlashItem> flashItems) {
                closeSideMenu();
                showNewsFlash(flashItems);
            }

            @Override
            public void onError() {
                setFlashTickerVisibility(false);
            }
        });
    }

    /**
     * A null or empty list hides the ticker and builds no scroller. Otherwise a new scroller is
     * created on each call and filled with one view per item. Each view is tagged with its list
     * index and shares one LayoutParams object. Clicks reach onClick's default branch.
     */
    private void showNewsFlash(List<NewsFlashItem> newsFlashItemList) {
        L.methodFlow(TAG, "showNewsFlash");
        if (newsFlashItemList == null || newsFlashItemList.isEmpty()) {
            setFlashTickerVisibility(false);
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.news_flash_text_view_side_margin);
        params.setMargins(margin, 0, margin, 0);
        int textColor = ContextCompat.getColor(this, android.R.color.white);
        initEndlessScroller();
        runNewsFlashAnimation();
        for (int i = 0; i < newsFlashItemList.size(); i++) {
            NewsFlashItem flashItem = newsFlashItemList.get(i);
            NewsFlashView newsFlashTextView = new NewsFlashView(this, flashItem);
            newsFlashTextView.setLayoutParams(params);
            newsFlashTextView.setOnClickListener(this);
            newsFlashTextView.
                    setText(flashItem.getPublicationTime() + " > " + flashItem.getTitle() + "  ");
            newsFlashTextView.setTextSize(15.0F);
            newsFlashTextView.setTextColor(textColor);
            newsFlashTextView.setTag(i);
            if (mEndlessScroller != null) mEndlessScroller.addView(newsFlashTextView);
        }
        // The item views are built even when the stored preference says the ticker is hidden; only
        // its visibility is turned off.
        if (!SharedPrefsUtil.getInstance().getTickerShowStatus(this)) setFlashTickerVisibility(false);
    }

    private void initEndlessScroller() {
        L.methodFlow(TAG, "initEndlessScroller");
        // The scroller is tied to the id of mNewsFlashScroller; this replaces any earlier scroller
        // and listener.
        mEndlessScroller = new EndlessScroller(this, mNewsFlashScroller.getId());
        mScrollListener = new IEndlessScroller() {
            @Override
            public void onNewsFlashClick(NewsFlashItem flashItem, Object index) {
                if (flashItem != null) {
                    // The tracker screen is sent for every tapped item, but an article opens only
                    // when the item has a non-empty link, which serves as both of the Article's
                    // link arguments.
                    TrackerUtil.getInstance().sendScreen(NewspaperActivityOnline.this,
                            "/Mivzakim/ID=" + flashItem.getGuid() + "/prof=Mivzak");
                    if (!TextUtils.isEmpty(flashItem.getLink())) {
                        closeSideMenu();
                        Article article = new Article(flashItem.getTitle(), flashItem.getLink(), flashItem.getLink());
                        IntentUtil.getInstance().startArticleViewer(NewspaperActivityOnline.this, article, "news_splash", false);
                    }
                }
            }
        };
    }

    private void runNewsFlashAnimation() {
        L.methodFlow(TAG, "runNewsFlashAnimation");
        // Does nothing until showNewsFlash has created a scroller, so the call from onResume is
        // harmless before data arrives.
        if (mEndlessScroller != null) mEndlessScroller.runThread();
    }

    @Override
    protected void closeSideMenu() {
        try {
            L.methodFlow(TAG, "closeSideMenu");
            // The ticker preference is reapplied before closing, so it takes effect even if
            // closing the menu throws.
            updateTickerNewsStatusByUser();
            mSideMenu.closeMenuInListener();
        }
        // failures while closing the menu are ignored
        catch (Exception e) {
        }
    }

    private void updateTickerNewsStatusByUser() {
        L.methodFlow(TAG, "updateTickerNewsStatusByUser");
        // Visibility follows the stored user preference read on each call.
        setFlashTickerVisibility(SharedPrefsUtil.getInstance().getTickerShowStatus(this));
    }

    public void showTutorialsIfNeeded() {
        TutorialManager.showPapersTutorials(this);
    }

    @Override
    public void onFlashTickerVisibilityChanged(boolean tickerVisibility) {
        setFlashTickerVisibility(tickerVisibility);
    }

    @Override
    public PDFPages getCurrentPdfPages() {
        // These may be today's pages or an old paper loaded by the base class; callers must not
        // assume today's edition.
        return mPdfPages;
    }

    @Override
    protected void onConnect() {
        // The download fragment is told of connectivity changes only once it exists.
        if (mReadyForDownloadFragment != null) mReadyForDownloadFragment.onConnectToInternet();
    }

    @Override
    protected void onDisconnect() {
        mInternetConnectionView.setMode(-20);
        ShatapUtil.getInstance().setShatap(null);
        if (mReadyForDownloadFragment != null) mReadyForDownloadFragment.onDisconnectFromInternet();
    }

    @Override
    public void onClick(View btn) {
        // While a download runs, all clicks are ignored, including ticker items, so the panel
        // cannot change mid-download.
        if (mReadyForDownloadFragment != null && mReadyForDownloadFragment.isDownloading()) return;
        switch (btn.getId()) {
            case R.id.tv_musafim:
                mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
                toggleBottomBarLayouts(BottomLayouts.musafim);
                break;
            case R.id.tv_quick_navigation:
                mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
                toggleBottomBarLayouts(BottomLayouts.quickNavigation);
                break;
            case R.id.tv_prior_papers:
                toggleOldPapers();
                break;
            // Every id other than the three tabs is treated as a ticker item; the cast assumes
            // that only tabs and NewsFlashView items use this listener.
            default:
                mScrollListener.onNewsFlashClick(((NewsFlashView) btn).getNewsFlashItem(), btn.getTag());
        }
    }


    public void onDownloadStarted(List<Page> addresses) {
        // Service pages belong to today's edition, so they are ignored while an old paper is
        // shown.
        if (mPdfPages != null && !mPdfPages.isTodayNewsPaper())
            return;
        mFileAddressList = addresses;
        // Users without full access get a one-page pager: a 32-page edition gives mTotalPages 32
        // for them, or 1 otherwise.
        if (ableToViewFullPaper()) mTotalPages = mPdfPages.getPagesCount();
        else mTotalPages = 1;
        initPager();
    }

    @Override
    public void onPurchaseClick(int blockType) {
        L.methodFlow(TAG, "onPurchaseClick()");
        // The container is shown over the paper, and its touch listener returns true so touches
        // are consumed and do not reach the pager below.
        mPurchaseFragmentsContainer.setVisibility(View.VISIBLE);
        mPurchaseFragmentsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        SparseArray<Object> framesIdArray = new SparseArray<Object>();
        // Key 0 maps to the container view that the blocker manager places its fragments in.
        framesIdArray.put(0, mPurchaseFragmentsContainer);
        // A new manager replaces any earlier one, so fragment checks in onBackPressed and
        // onActivityResult refer to this purchase flow.
        mArticleBlockerFragmentManager = new ArticleBlockerFragmentManager(this, framesIdArray);

        mArticleBlockerFragmentManager.startPurchaseFragment(new PurchaseNewspaperFragment());
        mArticleBlockerFragmentManager.setResultCallback(new ArticleBlockerFragmentManager.PurchaseResultCallback() {
            @Override
            public void onSuccessfulPurchase() {
                L.methodFlow(TAG, "onSuccessfulPurchase");
                // After a purchase, downloading is enabled, the menu purchase entry is refreshed,
                // and the loader service is started with "force_update" so the full paper is
                // fetched.
                mPreviousPapersContainer.enableDownloadTV();
                mSideMenu.showOrHidePurchase();
                mServiceIntent.putExtra("force_update", true);
                startService(mServiceIntent);
            }
        });
    }

    /**
     * Follows the same refresh steps as a successful purchase: it enables downloading, updates the
     * menu and forces a service update.
     */
    public void onPromotionSuccess() {
        L.methodFlow(TAG, "onPromotionSuccess");
        mIsPromotionSuccess = true;
        mPreviousPapersContainer.enableDownloadTV();
        mSideMenu.showOrHidePurchase();
        mServiceIntent.putExtra("force_update", true);
        startService(mServiceIntent);
    }


    public void startPromotionFragment() {
        L.methodFlow(TAG, "startPromotionFragment()");
        // Uses the same overlay setup as onPurchaseClick, but shows the promotion code fragment
        // and sets no result callback; promotion success arrives through onPromotionSuccess.
        mPurchaseFragmentsContainer.setVisibility(View.VISIBLE);
        mPurchaseFragmentsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        SparseArray<Object> framesIdArray = new SparseArray<Object>();
        framesIdArray.put(0, mPurchaseFragmentsContainer);
        mArticleBlockerFragmentManager = new ArticleBlockerFragmentManager(this, framesIdArray);
        mArticleBlockerFragmentManager.startPromotionFragment(new PromotionCodeFragment());
    }


    private void bindToServiceOnline() {
        // When the service connects, the address list and pager are built and the quick navigation
        // header is reset. A disconnect is not acted on beyond the log call.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mMainLoader = ((MainLoader.MainLoaderBinder) service).getService();
                initAddressListAndViewPager();
                if (mQuickNavView != null) mQuickNavView.changeHeaderName(1);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                L.i("Service disconnected");
            }
        };
        mServiceIntent = new Intent(this, MainLoader.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The same intent is later
        // passed to startService with "force_update" after a purchase or promotion.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initPager() {
        super.initPager();

        // The start page is chosen in priority order. An explicit requested page comes first.
        // Then, for unblocked full-access users, the last viewed page in today's paper, then the
        // last viewed page in a previous paper, and otherwise the first page with an optional
        // return popup. Blocked or limited users get the first page.
        if (mRequestedStartPage > -1)
            mPdfPager.setCurrentItem(mRequestedStartPage);
        else {
            boolean isReturnToLastViewedPage = shouldGoToLastViewedPageInTodaysPaper();
            if (!mIsBlockingNewspaper && ableToViewFullPaper()) {
                if (isReturnToLastViewedPage) {
                    // Storing the page in mRequestedStartPage makes later initPager calls reuse it
                    // through the first branch.
                    mRequestedStartPage = mLastViewedPage;
                    mPdfPager.setCurrentItem(mRequestedStartPage);
                    L.d(TAG, "should display last viewed page popup ? " + shouldDisplayLastViewedPagePopup());
                } else if (mShouldGoToLastViewedPageInPreviousPaper) {
                    mPdfPager.setCurrentItem(mLastViewedPageInPreviousPaper);
                } else {
                    mPdfPager.setCurrentItem(mTotalPages - 1);
                    if (shouldDisplayLastViewedPagePopup()) {
                        showLastViewedPagePopupIfNeeded();
                    }
                }
            } else {
                mPdfPager.setCurrentItem(mTotalPages - 1);
            }
        }
        // The page-change listener is added after the starting page is set.
        mPdfPager.addOnPageChangeListener(this);
    }

    @Override
    protected void toggleQuickNavigationLayout(boolean needQuickNavOrMusafim) {
        if (needQuickNavOrMusafim) {
            // With the flag set, the layout toggles on its height. Closing runs the gating checks
            // again; opening blocks touches and paging on the paper and shows a deferred
            // last-viewed popup once.
            if (mQuickNavView.getHeight() > 50) {
                closeQuickNavigationLayout();
                showScreensOnTop(false);

            } else {
                animateQuickNavigationView(true);
                blockPaperTouch(true);
                mPageCounter.setNewParamsAndViewLocation(true);
                mPdfPager.disablePaging();
                if (mDeferLastViewedPagePopup) {
                    mDeferLastViewedPagePopup = false;
                    showLastViewedPagePopupIfNeeded();
                }
            }
        } else {
            closeQuickNavigationLayout();
        }
    }

    @Override
    protected void decideFragmentAfterAnimation() {
        L.methodFlow(TAG, "decideFragmentAfterAnimation");
        // Checked in priority order: a pending download or saved watch flag, then non-subscribers,
        // who only get saved papers, then the one-shot "saved inside" flag, then a subscriber's
        // first opening. The watch flags are cleared only once today's paper is loaded, so they
        // survive while an old paper is shown.
        if (SharedPreferenceWrapper.getBoolean("watch down")) {
            switchToDownloadFragment();
            if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) clearPreviousPaperWatchingFlags();
        } else if (SharedPreferenceWrapper.getBoolean("watch saved")) {
            switchToSavedPapersFragment();
            if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) clearPreviousPaperWatchingFlags();
        } else if (!userIsSubscribed()) switchToSavedPapersFragment();
        else if (SharedPreferenceWrapper.getBoolean("saved inside")) {
            switchToSavedPapersFragment();
            SharedPreferenceWrapper.save("saved inside", false);
        } else if (mFirstTimeOpenFragmentsOpen) { // subscribed user
            // Returning early leaves mFirstTimeOpenFragmentsOpen set, so a later opening can still
            // choose the default.
            if (isActivityCalledFromOldPaper()) return;
            mFirstTimeOpenFragmentsOpen = false;
            if (mIsSavedPapersFromSideMenu) switchToSavedPapersFragment();
            else switchToDownloadFragment();
        }
    }

    @Override
    protected void restoreClickAfterEndAnimation() {
        // Non-subscribers get disabled tabs unless they are viewing an old paper; everyone else
        // gets them enabled.
        if (!userIsSubscribed() && !beenWatchingOldPaper()) {
            mSegmentView.disableClickForBottomLayoutButtons();
            mSegmentView.setDisabledLookForMusafimAndQuickNav();
        } else mSegmentView.enableClickForBottomLayoutButtons(this);
    }

    @Override
    protected void animateViewFullScreen(boolean shouldBeFull, final View animatingFragment) {

        // check if animation is already running to not open the same fragment twice
        if (mObjectAnimator != null) {
            // Returns when the animator is still running on this same view, so a double tap does
            // not start a second animation of the same panel.
            View view = (View) mObjectAnimator.getTarget();
            if (view != null && view == animatingFragment) {
                if (mObjectAnimator.isRunning())
                    return;
            }
        }

        final int id = animatingFragment.getId(); //for readability
        if (shouldBeFull) {
            // The first opening from the side menu sets the full height at once, without
            // animation, and runs the end-of-animation steps directly.
            if (mIsSavedPapersFromSideMenu && mIsFirstOpenFromSideMenuOutside) {
                mIsFirstOpenFromSideMenuOutside = false;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animatingFragment.getLayoutParams();
                params.height = mHeightAnimationForFullScreen; // no animation
                animatingFragment.setLayoutParams(params);
                hideToolbarAndPager();
                restoreClickAfterEndAnimation();
                decideFragmentAfterAnimation();
            } else {
                // For the previous-papers panel, the fragment is chosen before the animation
                // starts, so it is in place while the panel grows.
                if (id == R.id.previous_papers_container)
                    decideFragmentAfterAnimation();

                mObjectAnimator = ViewPropertyObjectAnimator
                        .animate(animatingFragment)
                        .setDuration(300)
                        .heightBy(mHeightAnimationForFullScreen)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mSegmentView.disableClickForBottomLayoutButtons();
                                if ((id == R.id.activity_newspaper_sections_rad || id == R.id.previous_papers_container) &&
                                        (mCurrentlyClickedLayoutButton == BottomLayouts.musafim
                                                || mCurrentlyClickedLayoutButton == BottomLayouts.oldPapers))
                                    hideToolbarAndPager();
                                if (id == R.id.activity_newspaper_sections_rad) {
                                    // The section is found from the page number, not the pager
                                    // index: with 20 pages and the current item at 19, it looks up
                                    // page 20 - 19 - 1 = 0.
                                    int page = mQuickNavView.getSectionForPage(mTotalPages - mPdfPager.getCurrentItem() - 1);
                                    mSectionsView.removeAllGradients();
                                    mSectionsView.setSelectedPicture(page);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                L.d(TAG, "onAnimationEnd() called with: animation = [" + animation + "]");
                                restoreClickAfterEndAnimation();
                                if (mCurrentlyClickedLayoutButton.equals(BottomLayouts.none))
                                    showScreensOnTop(false);
                                if (id == R.id.previous_papers_container) {
                                    // The download list loads only after the previous-papers panel
                                    // has finished expanding.
                                    mReadyForDownloadFragment.loadData();
                                }
                                TrackerUtil.sendDownloadPdfScreen(NewspaperActivityOnline.this);
                            }
                        }).get();
                mObjectAnimator.start();
            }

        } else if (animatingFragment.getHeight() > 50) {
            mObjectAnimator = ViewPropertyObjectAnimator
                    .animate(animatingFragment)
                    .setDuration(300)
                    .heightBy(-mHeightAnimationForFullScreen)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mSegmentView.disableClickForBottomLayoutButtons();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mSegmentView.enableClickForBottomLayoutButtons(NewspaperActivityOnline.this);
                            if ((id == R.id.activity_newspaper_sections_rad || id == R.id.previous_papers_container) &&
                                    (mCurrentlyClickedLayoutButton == BottomLayouts.none
                                            || mCurrentlyClickedLayoutButton == BottomLayouts.quickNavigation))
                                showToolbarAndPager();
                            if (mCurrentlyClickedLayoutButton.equals(BottomLayouts.none)) {
                                showScreensOnTop(false);
                            }
                        }
                    }).get();
            mObjectAnimator.start();
        }
    }

    /**
     * Skipped while the paper is blocked. The dialog appears only when the last viewed index is
     * not the first-page index mTotalPages - 1, and both buttons save their choice before jumping.
     * The stored preference is cleared either way, so the popup does not return until something
     * sets it again.
     */
    private void showLastViewedPagePopupIfNeeded() {
        if (mIsBlockingNewspaper) return;
        boolean shouldReturnToFirstPage = mLastViewedPage == mTotalPages - 1;
        if (!shouldReturnToFirstPage) {
            DialogHelper.showReturnToLastPageDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLastViewedPageIfNeeded(mLastViewedPage);
                    mPdfPager.setCurrentItem(mLastViewedPage);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLastViewedPageIfNeeded(mTotalPages - 1);
                    mPdfPager.setCurrentItem(mTotalPages - 1);
                }
            });
        }
        SharedPrefsUtil.getInstance().saveShouldDisplayLastViewedPagePopup(this, false);
    }

    @Override
    public void onDownloadFinishedOnePage(final String filePath, final int pageNumber, final int fileNumber) {
        try {
            L.methodFlow(TAG, "onDownloadFinishedOnePage");
            // Like onDownloadStarted, this ignores pages while an old paper is displayed.
            if (mPdfPages != null && !mPdfPages.isTodayNewsPaper())
                return;
            if (filePath == null) return;
            L.i("onDownloadFinishedOnePage: Newspaper got file " + filePath + ", page " + pageNumber + " from " + fileNumber + "current item is " + mPdfPager.getCurrentItem());

            // Only the current page and its two neighbours are refreshed. With 20 pages, page
            // number 3 maps to index 20 - 3 - 1 = 16, and it is updated only when the current item
            // is 15, 16 or 17.
            if (mTotalPages - pageNumber - 1 == mPdfPager.getCurrentItem())
                mPDFPagerAdapter.updateItem(mPdfPager.getCurrentItem(), filePath);

            else if (mTotalPages - pageNumber - 1 == mPdfPager.getCurrentItem() - 1)
                mPDFPagerAdapter.updateItem(mPdfPager.getCurrentItem() - 1, filePath);

            else if (mTotalPages - pageNumber - 1 == mPdfPager.getCurrentItem() + 1)
                mPDFPagerAdapter.updateItem(mPdfPager.getCurrentItem() + 1, filePath);
        }
        // failures while updating the pager are ignored
        catch (Exception e) {
        }
    }

    private void setAdvertisingId() {
        L.methodFlow(TAG, "setAdvertisingId() NewspaperActivityOnline");
        // When the stored "ad key" is empty, an IdxTask is run; otherwise a request is sent
        // directly with the stored state.
        String key = SharedPreferenceWrapper.getString("ad key");
        if (key.isEmpty()) {
            IdxTask task = new IdxTask(this);
            task.execute();
        } else
            IdxTask.sendRequestToIdx(this);
    }

    public void hideTransparentRect() {
        // The running fade is cancelled first so it cannot raise the alpha again after it is set
        // to zero.
        mOverlayImageView.animate().cancel();
        mOverlayImageView.setAlpha(0);
    }

    public int[] getContainerLocationOnScreen() {
        // The array holds the container's x at index 0 and y at index 1, in screen coordinates.
        int[] coordinates = new int[2];
        mTopHierarchyContainer.getLocationOnScreen(coordinates);
        return coordinates;
    }

    public void setShouldStopOverlayAnimation(boolean shouldStopOverlayAnimation) {
        mShouldStopOverlayAnimation = shouldStopOverlayAnimation;
    }

    /**
     * The fade is posted to the overlay view so it runs after the pending layout, including a
     * rectangle set on the first call. The listener is called only when the fade actually starts,
     * not when the stop flag cancels it.
     */
    public void animateTransparentRect(final float left, final float top, final float right, final float bottom, final GlobalLayoutListener listener) {
        final RectF rect = new RectF(left, top, right, bottom);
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
                mOverlayImageView.animate().alpha(1f).setDuration(500).start();
                listener.onLayoutFinished();
            }
        });
    }

    /**
     * Called after the overlay fade has started in animateTransparentRect.
     */
    public interface GlobalLayoutListener {
        void onLayoutFinished();
    }

    public boolean isFromSavedPapersInDrawer() {
        // True when the screen was opened from the side menu, either into saved papers or in
        // navigation mode.
        return mIsSavedPapersFromSideMenu || mIsSideMenuNavigationMode;
    }

    @Override
    public void onDownloadFinished(PDFPages pdfPages) {
        // The passed pages are not used; only the stored version and date bookkeeping in the base
        // class is updated.
        handleLastVersionAndDateSeen();
    }

    @Override
    public void OnPDFAnnotTapped(VPage vPage, com.radaee.pdf.Page.Annotation annotation) {
        // While quick navigation is open, a tap on the page only closes it and resets the page
        // layout status; links are not followed.
        if (mIsQuickNavOpen) {
            mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
            toggleQuickNavigationLayout(false);
            if (mPDFPagerAdapter != null) mPDFPagerAdapter.setStatusNoneOnPdfLayout();
            mPdfPager.setCurrentItemStatusNone();
            return;
        }
        L.i(TAG, "annotation exists " + (annotation == null ? false : true));
        if (annotation != null) {
            final String url = annotation.GetURI();
            L.i(TAG, "annotation link " + url);
            if (url != null) {
                // Links are routed by substring. A URL containing "externalurl=true" opens outside
                // the app; one with the video host text goes to the video player with fixed
                // description and path extras. Any other URL opens in the article viewer, using an
                // extracted guid for desktop links and the raw URL otherwise.
                if (url.contains("externalurl=true")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if (url.contains("akamaihd")) {
                    Intent intent = new Intent(this, VideoIMA3activity.class);
                    intent.putExtra("videoUrl", url);
                    intent.putExtra("desc", "http://www.newspaper.example/home/0,7340,L-3630,00.html");
                    intent.putExtra("dcpath", "3630.Alma");
                    startActivity(intent);
                } else {
                    Article article = new Article();
                    article.setAndroid(UrlUtils.isRalvaniaDesktopLink(url) ? UrlUtils.extractGuidFromMYediotLink(url) : url);
                    article.setLink(url);
                    IntentUtil.getInstance().startArticleViewer(this, article, "NewspaperActivityOnline", true);
                }
            } else {
                L.e("url is null in annotation");
            }
        } else {
            L.e("Annotation is null in tap");
        }
    }

    @Override
    public void onTrialDismissed() {
        // showScreensOnTop skips tutorials while the trial popup is up, so they are offered here
        // once it closes and the pager is visible.
        if (mPdfPager != null && mPdfPager.getVisibility() == View.VISIBLE)
            showTutorialsIfNeeded();
    }


    @Override
    public boolean userIsSubscribed() {
        // Read from the account helper on each call, so subscription changes take effect without
        // restarting the screen.
        return UserAccountHelper.isUserSubscribed();
    }

    @Override
    public void onSwitchToReadyForDownloadFrag() {
        // Does nothing until the download fragment has been created in configureMemberVariables.
        if (mReadyForDownloadFragment != null) mReadyForDownloadFragment.setFirstPageCurrent();
    }
}
