/*
 * Runs the newspaper reader in offline mode. onCreate configures members, sets up the toolbar and
 * binds to the MainLoader service, and once the service connects it applies the offline look and
 * builds the pager. setOfflineLook clears mIsNewsPaperExistInOfflineMode when no complete paper is
 * stored or the user is not subscribed, and that flag then steers back handling, bottom-bar
 * clickability and the state left after each panel animation. Bottom panels (quick nav, sections,
 * previous papers) count as open when their height exceeds 50 px. They open and close by animating
 * their height by mHeightAnimationForFullScreen over 300 ms, with the bottom buttons unclickable
 * while the animation runs.
 */
package com.ralvania.android.ui.paid_section.newspaper.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.custom_views.PreviousPapersContainer;
import com.ralvania.android.ui.menu.SideMenuView;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;

public class NewspaperActivityOffline extends NewspaperActivityAbstract implements View.OnClickListener,
        PreviousPapersContainer.IPreviousFragmentsContext, SideMenuView.IFlashTickerVisibilityCallback {

    /**
     * Starts true, and only setOfflineLook sets it to false; no code in this class sets it back to
     * true, including a later loadTodayNewsPaper.
     */
    private boolean mIsNewsPaperExistInOfflineMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.methodFlow(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Members are configured before binding, so the views that onServiceConnected touches are
        // already set up when it runs.
        configureMemberVariables();
        initToolbar();
        bindToServiceOffline();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stoppingProcess();
    }

    @Override
    public void onBackPressed() {
        // When no offline paper is usable, a back press with the saved-papers panel open may call
        // super.onBackPressed and then still toggle the panel. The other branch returns early
        // instead.
        if (!mIsNewsPaperExistInOfflineMode) {
            // A tab without a click listener makes back do nothing; animateViewFullScreen removes
            // those listeners while a panel animates, so back cannot cut into a running animation.
            if (mQuickNavView.getHeight() > 50) { // quick nav is open
                if (!mSegmentView.tvQuickNavHasClick()) return;
                removeQuickNav();
            } else if (mSectionsView.getHeight() > 50) { // sections are open
                if (!mSegmentView.tvSectionsHasClick()) return;
                // Sections close through the same toggle the musafim tab uses in onClick, with the
                // tab color set first.
                mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
                toggleBottomBarLayouts(BottomLayouts.musafim);
            } else if (mPreviousPapersContainer.getHeight() > 50) { // saved papers open
                if (!mSegmentView.tvPriorPapersHasClick()) {
                    if (mSegmentView.tvQuickNavHasClick()) return;
                    super.onBackPressed();
                }
                toggleOldPapers(); // close it if opened
            } else if (beenWatchingOldPaper()) {
                goBackToPreviousPapersSection();
                if (!userIsSubscribed())
                    mSegmentView.setDisabledLookForMusafimAndQuickNav();
            } else {
                super.onBackPressed();
            }
        } else {
            if (mQuickNavView.getHeight() > 50) { // quick nav is open
                if (!mSegmentView.tvQuickNavHasClick()) return;
                removeQuickNav();
            } else if (mSectionsView.getHeight() > 50) { // sections are open
                if (!mSegmentView.tvSectionsHasClick()) return;
                mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
                toggleBottomBarLayouts(BottomLayouts.musafim);
            } else if (mPreviousPapersContainer.getHeight() > 50) { // saved papers open
                if (!mSegmentView.tvPriorPapersHasClick()) return;
                toggleOldPapers(); // close it if opened
            } else if (SharedPreferenceWrapper.getBoolean("watch old")) { //you're watching an old newspaper paper
                SharedPreferenceWrapper.save("watch old", false);
                goBackToPreviousPapersSection();
                if (!userIsSubscribed())
                    mSegmentView.setDisabledLookForMusafimAndQuickNav();
            } else if (beenWatchingOldPaper()) {
                goBackToPreviousPapersSection();
                if (!userIsSubscribed())
                    mSegmentView.setDisabledLookForMusafimAndQuickNav();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDisconnect() {
    }

    @Override
    protected void onConnect() {
        mInternetConnectionView.setMode(-30);
    }

    @Override
    protected void restoreClickAfterEndAnimation() {
        // Today's paper needs both a usable offline copy and a subscription for the buttons to be
        // clickable; any other paper needs only the offline flag.
        if (mPdfPages != null && mPdfPages.isTodayNewsPaper()) {
            if (mIsNewsPaperExistInOfflineMode && userIsSubscribed())
                mSegmentView.enableClickForBottomLayoutButtons(this);
            else
                mSegmentView.disableClickForBottomLayoutButtons();
        } else {
            if (mIsNewsPaperExistInOfflineMode)
                mSegmentView.enableClickForBottomLayoutButtons(this);
            else
                mSegmentView.disableClickForBottomLayoutButtons();
        }
    }

    @Override
    protected void goBackToPreviousPapersSection() {
        // Reloads today's paper from shared preferences, then reopens the saved-papers panel only
        // while the "watch saved" preference is true.
        loadTodayNewsPaper();
        if(SharedPreferenceWrapper.getBoolean("watch saved")) {
            toggleOldPapers(); // enter the layout
        }
    }

    @Override
    public void loadTodayNewsPaper() {
        mPdfPages = getTodayPdfPagesFromSharedPrefs();
        configureMemberVariables();
        setOfflineLook();
        initAddressListAndViewPager();
        // If the adapter is not created yet, the exception is swallowed and the reload continues
        // with the counter and pager position.
        try {
            mPDFPagerAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {

        }
        mPageCounter.setVisibility(View.GONE);
        // Pager items run in reverse page order (see the section lookup in animateViewFullScreen),
        // so with 20 pages item 19 shows page index 0, the first page.
        mPdfPager.setCurrentItem(mTotalPages - 1);
        // reset quick nav view and musafim view
        if (mQuickNavView != null) {
            mQuickNavView.setNewData(mPdfPages);
            mSectionsView.setNewData(mPdfPages);
            mQuickNavView.changeHeaderName(1);
        }

    }

    @Override
    protected void configureMemberVariables() {
        super.configureMemberVariables();
        mIsFirstOpenFromSideMenuOutside = false;
        setFlashTickerVisibility(false);
        mPreviousPapersContainer.disableDownloadTV();
        mPreviousPapersContainer.setDownloadFadeColor();
        // The buttons are made clickable unconditionally here; setOfflineLook, which runs
        // afterwards, may still give musafim and quick nav the disabled look.
        mSegmentView.enableClickForBottomLayoutButtons(this);
    }

    @Override
    protected void closeSideMenu() {
        L.methodFlow(TAG, "closeSideMenu");
        mSideMenu.closeMenuInListener();
    }

    @Override
    public void onSwitchToReadyForDownloadFrag() {
        // doNothing
    }

    //// communication between service

    @Override
    public PDFPages getCurrentPdfPages() {
        // Returns the field as it stands, so this is null until a paper has been loaded.
        return mPdfPages;
    }

    private void bindToServiceOffline() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Runs asynchronously after bindService; the binder is cast to MainLoaderBinder to
                // reach the service instance before the pager is built.
                mMainLoader = ((MainLoader.MainLoaderBinder) binder).getService();
                setOfflineLook();
                initAddressListAndViewPager();
                if (mQuickNavView != null) {
                    mQuickNavView.changeHeaderName(1);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                L.i("Service disconnected");
            }
        };
        mServiceIntent = new Intent(this, MainLoader.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setOfflineLook() {
        setVisibilityToSideMenu(false);
        mToolbar.setNavigationIcon(null);
        mToolbar.setNavigationIcon(R.drawable.no_internet_indication);
        // Any running endless-scroll thread is stopped when switching to the offline look.
        if (mEndlessScroller != null) {
            mEndlessScroller.finishThread();
        }
        // no complete paper available offline, or the user is not subscribed
        if (mPdfPages == null || !mPdfPages.isAllFilesExistsInFolder() || !userIsSubscribed()) {
            mIsNewsPaperExistInOfflineMode = false;
            if (!isActivityCalledFromOldPaper()) {
                toggleOldPapers();
                mSegmentView.setDisabledLookForMusafimAndQuickNav();
            } else {
                mSegmentView.setEnabledLookForMusafimAndQuickNav();
            }
        }
    }

    @Override
    protected void initPager() {
        super.initPager();
        // An explicit start page is used once and reset to -1, so the next initPager falls through
        // to the saved-position logic.
        if (mRequestedStartPage > -1) {
            mPdfPager.setCurrentItem(mRequestedStartPage);
            mRequestedStartPage = -1;
        } else {
            // The last viewed page in today's paper wins over the position in a previous paper,
            // and without either the pager starts at item mTotalPages - 1, which is the first
            // page.
            boolean shouldGoToLastViewedPageInTodaysPaper = shouldGoToLastViewedPageInTodaysPaper();
            if (ableToViewFullPaper()) {
                if (shouldGoToLastViewedPageInTodaysPaper) {
                    mRequestedStartPage = mLastViewedPage;
                    mPdfPager.setCurrentItem(mRequestedStartPage);
                } else if (mShouldGoToLastViewedPageInPreviousPaper) {
                    mPdfPager.setCurrentItem(mLastViewedPageInPreviousPaper);
                } else {
                    mPdfPager.setCurrentItem(mTotalPages - 1);
                }
            } else {
                mPdfPager.setCurrentItem(mTotalPages - 1);
            }
        }
        mPdfPager.addOnPageChangeListener(this);
    }

    @Override
    protected void decideFragmentAfterAnimation() {
        // Always selects the saved-papers fragment, whatever the current state.
        switchToSavedPapersFragment();
        mPreviousPapersContainer.setDownloadFadeColor();
    }

    @Override
    protected void animateViewFullScreen(boolean showOldPapers, final View animatingView) {
        // A repeat call for a view that is still animating is ignored; a different view or a
        // finished animator lets the call continue and replace mObjectAnimator.
        if (mObjectAnimator != null) {
            View view = (View) mObjectAnimator.getTarget();
            if (view != null) {
                if (view == animatingView) {
                    if (mObjectAnimator.isRunning()) {
                        return;
                    }
                }
            }
        }
        final int id = animatingView.getId();
        if (showOldPapers) {
            // For the previous-papers container the fragment is chosen before the opening
            // animation starts.
            if (id == R.id.previous_papers_container) {
                decideFragmentAfterAnimation();
            }
            // heightBy is relative, and the closing branch subtracts the same amount, so an open
            // followed by a close returns the view to its original height.
            mObjectAnimator = ViewPropertyObjectAnimator.animate(animatingView)
                    .setDuration(300L)
                    .heightBy(mHeightAnimationForFullScreen).
                            addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    mSegmentView.disableClickForBottomLayoutButtons();
                                    // The toolbar and pager are hidden only when sections or
                                    // previous papers open while the selected button is musafim or
                                    // oldPapers.
                                    if (id == R.id.activity_newspaper_sections_rad || id == R.id.previous_papers_container) {
                                        if (mCurrentlyClickedLayoutButton == BottomLayouts.musafim || mCurrentlyClickedLayoutButton == BottomLayouts.oldPapers) {
                                            hideToolbarAndPager();
                                        }
                                    }

                                    if (id == R.id.activity_newspaper_sections_rad) {
                                        // Converts the pager item to a page index: with 20 pages
                                        // and current item 15, the page is 20 - 15 - 1 = 4, and
                                        // the section holding page 4 is highlighted.
                                        int indexAtSection = mQuickNavView.getSectionForPage(mTotalPages - mPdfPager.getCurrentItem() - 1);
                                        mSectionsView.removeAllGradients();
                                        mSectionsView.setSelectedPicture(indexAtSection);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // After opening, the bar stays usable if an offline paper
                                    // exists and the user is subscribed, or if an old paper is
                                    // being viewed; otherwise clicks stay disabled and the tabs
                                    // are greyed.
                                    if (mIsNewsPaperExistInOfflineMode && userIsSubscribed()) {
                                        setEnabledLookBottomBar();
                                    } else if (beenWatchingOldPaper()) {
                                        setEnabledLookBottomBar();
                                    } else {
                                        setDisabledLookBottomBar();
                                    }
                                }
                            }).get();
            mObjectAnimator.start();
        } else {
            // Only a view taller than 50 px is shrunk, so closing an already closed panel does not
            // push its height below its resting value.
            if (animatingView.getHeight() > 50) {
                mObjectAnimator = ViewPropertyObjectAnimator.animate(animatingView)
                        .setDuration(300L)
                        .heightBy(-mHeightAnimationForFullScreen).
                                addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        mSegmentView.disableClickForBottomLayoutButtons();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Closing always re-enables clicks, and the toolbar and
                                        // pager come back when no button or quick navigation is
                                        // selected.
                                        mSegmentView.enableClickForBottomLayoutButtons(NewspaperActivityOffline.this);
                                        if (id == R.id.activity_newspaper_sections_rad || id == R.id.previous_papers_container) {
                                            if ((mCurrentlyClickedLayoutButton == BottomLayouts.none || mCurrentlyClickedLayoutButton == BottomLayouts.quickNavigation)) {
                                                showToolbarAndPager();
                                            }
                                        }
                                    }
                                }).get();
                mObjectAnimator.start();
            }
        }

    }

    private void setEnabledLookBottomBar() {
        mSegmentView.enableClickForBottomLayoutButtons(this);
        mSegmentView.setEnabledLookForMusafimAndQuickNav();
    }

    private void setDisabledLookBottomBar() {
        mSegmentView.disableClickForBottomLayoutButtons();
        mSegmentView.setDisabledLookForMusafimAndQuickNav();
    }

    @Override
    protected void toggleQuickNavigationLayout(boolean showQuickNavigation) {
        if (showQuickNavigation) {
            // Opening quick navigation also blocks touches on the paper, moves the page counter
            // and disables swiping; a second request while it is open closes it instead.
            if (mQuickNavView.getHeight() > 50) {
                closeQuickNavigationLayout();
            } else {
                animateQuickNavigationView(true);
                blockPaperTouch(true);
                mPageCounter.setNewParamsAndViewLocation(true);
                mPdfPager.disablePaging();
            }
        } else {
            closeQuickNavigationLayout();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_quick_navigation:
                mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
                toggleBottomBarLayouts(BottomLayouts.quickNavigation);
                break;
            // Unlike the other two tabs, the prior-papers tab does not change the segment text
            // color before toggling.
            case R.id.tv_prior_papers:
                toggleOldPapers();
                break;
            case R.id.tv_musafim:
                mSegmentView.changeSegmentTextColor(R.id.tv_musafim);
                toggleBottomBarLayouts(BottomLayouts.musafim);
                break;
        }
    }

    @Override
    public boolean userIsSubscribed() {
        // The subscription state is read on every call rather than cached, so each check sees the
        // current value.
        return UserAccountHelper.isUserSubscribed();
    }

    @Override
    public void onFlashTickerVisibilityChanged(boolean isVisible) {
        // ignore
    }

    @Override
    public void OnPDFAnnotTapped(VPage page, Page.Annotation annotation) {
        // Tapping an annotation while quick navigation is open closes it and resets the pager
        // status; with quick navigation closed the tap is ignored here.
        if (mIsQuickNavOpen) {
            mSegmentView.changeSegmentTextColor(R.id.tv_quick_navigation);
            toggleQuickNavigationLayout(false);
            if (mPDFPagerAdapter != null)
                mPDFPagerAdapter.setStatusNoneOnPdfLayout();
            mPdfPager.setCurrentItemStatusNone();
        }
    }
}
