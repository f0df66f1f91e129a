/*
 * Builds the main feed screen. It loads the free article list through DataManager and binds the
 * MainLoader service to get today's first newspaper page, which it shows as a thumbnail that
 * shrinks and tilts in an opening animation. The feed callback and the end of that animation meet
 * through a one-count CountDownLatch: a background thread waits on it, then sets up or removes the
 * scroll listeners on the UI thread. Clicks are gated by mIsClickEnabled, which is cleared while
 * the share dialog is open, and by mIsAnimationFinished. mIsNewspaperClicked lets the newspaper
 * open only once per resume. Connectivity callbacks from the base class refresh the Shatap state
 * and the side menu's purchase entry, and the same screen starts the purchase and promotion
 * fragments.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.eyalbira.loadingdots.LoadingDots;
import com.radaee.pdf.Global;
import com.ralvania.android.R;
import com.ralvania.android.ads.IdxTask;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.manager.SaveArticlesManager;
import com.ralvania.android.model.Shatap;
import com.ralvania.android.subclasses.CustomTextViewAlmoniTzar;
import com.ralvania.android.ui.base_screen.BaseConnectivityActivity;
import com.ralvania.android.ui.custom_views.InternetConnectionView;
import com.ralvania.android.ui.custom_views.SnappyRecyclerView;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleBlockerFragmentManager;
import com.ralvania.android.ui.menu.SideMenuView;
import com.ralvania.android.ui.menu.SmoothActionDrawerToggle;
import com.ralvania.android.ui.menu.interfaces.ISideMenu;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PromotionCodeFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PurchaseDrawerFragment;
import com.ralvania.android.ui.shatap.ShatapActivity;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.HtmlParser;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.PermissionsUtil;
import com.ralvania.android.utils.PictureUtil;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.ShatapUtil;
import com.ralvania.android.utils.TrackerUtil;
import com.ralvania.android.utils.TutorialManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Main feed screen. Lists the free articles, shows the first page of today's newspaper
 * as a thumbnail that opens the newspaper, and hosts the side menu, the share dialog
 * and the purchase / promotion fragments.
 */

public class FreeArticlesActivity extends BaseConnectivityActivity implements IOnFreeArticleButtonClicked,
        View.OnClickListener,
        LocationListener, AnimationScrollListener.PageChangeListener {

    /**
     * Bundle key that onSaveInstanceState writes and onRestoreInstanceState reads back to scroll
     * the list.
     */
    private static final String ARTICLES_LIST_POSITION = "listPosition";

    @BindView(R.id.drawer_layout)
    protected DrawerLayout mDrawer;

    @BindView(R.id.activity_free_articles_toolbar)
    protected android.support.v7.widget.Toolbar mToolbar;

    @BindView(R.id.activity_free_articles_side_menu)
    protected SideMenuView mSideMenu;

    @BindView(R.id.header_image_1)
    protected RelativeLayout mHeaderImage;

    @BindView(R.id.tv_read_full_paper)
    protected CustomTextViewAlmoniTzar mTvReadFullPaperAnimated;

    @BindView(R.id.news_paper_small_image_view)
    protected ImageView mNewspaperIconImageView;

    @BindView(R.id.loading_layout)
    protected RelativeLayout mLoadingLayout;

    @BindView(R.id.loading_dots)
    protected LoadingDots mLoadingDots;

    @BindView(R.id.article_blocker_fragments_container)
    protected LinearLayout mArticleBlockerFragmentsContainer;

    @BindView(R.id.share_dialog_parent)
    protected View mShareDialog;

    @BindView(R.id.share_dialog_share_mail)
    protected View mShareMail;

    @BindView(R.id.share_dialog_share_whatsapp)
    protected View mShareWhatsApp;

    @BindView(R.id.share_dialog_share_facebook)
    protected View mShareFB;

    @BindView(R.id.internet_connection_view_free_articles)
    protected InternetConnectionView mInternetConnectionView;

    @BindView(R.id.activity_free_articles_recyclerView)
    protected SnappyRecyclerView mArticleListRecyclerView;

    /**
     * Built and started in animatePaperIconOnStart. While mIsAnimationFinished is still false, a
     * back press cancels it instead of leaving the screen.
     */
    private ObjectAnimator newsPaperObjectAnimator;
    /**
     * Feed as received from DataManager. Positions from the adapter and indexes from pageChanged
     * are looked up here. It stays null until a non-empty feed arrives.
     */
    private List<Article> mLoadedArticles;
    private FreeArticlesAdapter mArticlesAdapter;

    /**
     * Replaced by a new instance on every startPurchaseFragment or startPromotionFragment call. It
     * is null before either runs, which is why back handling and onActivityResult test it.
     */
    private ArticleBlockerFragmentManager mArticleBlockerFragmentManager;
    /**
     * Refreshed from the blocker manager in onActivityResult so activity results can be forwarded
     * to the fragment on screen.
     */
    private Fragment mPurchaseFragment;

    /**
     * Also used by the side menu listener, whose runAction hands work to this toggle's
     * runWhenIdle.
     */
    private SmoothActionDrawerToggle mDrawerToggleListener;

    /**
     * Static, so it outlives a single activity instance: within one process,
     * checkLocationPermission asks for the permissions at most once.
     */
    private static boolean sCheckPermissionsLocation = true;

    /**
     * Last known location found by initLocation. It is written to preferences only when it is not
     * null.
     */
    private Location mLocation;
    private LocationManager mLocationManager;

    /**
     * Resting Y of the share buttons, read once from mShareMail on the first show. -1 means it has
     * not been read yet. For example, if mail sits at 900px, every later show animates the buttons
     * from the screen bottom to 900.
     */
    private float mButtonsY = -1f;
    /**
     * Lazily built end actions for the share-dialog hide animation, reused across hides. Slots 1
     * to 4 are used and slot 0 never is.
     */
    private Runnable[] mEndRunnables = new Runnable[5];

    /**
     * Screen width and height in pixels. y is the off-screen start and end point of the share
     * buttons, and x is compared with the thumbnail width to tell where the newspaper was opened
     * from.
     */
    private Point mScreenSize;

    /**
     * Link and title for the share in progress. onFreeArticleButtonClicked sets them and
     * showShareDialog(false) clears them to null.
     */
    private String mShareLink = null;
    private String mShareTitle = null;
    /**
     * Starts at 1 and is counted down by the feed callback on both success and error. The thread
     * started at the end of the opening animation waits on it. A CountDownLatch cannot be reset,
     * so once it reaches zero later waits return at once.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);
    /**
     * One-element holder for the LinearInterpolator shared by the share animations. It is created
     * on the first show and reused afterwards.
     */
    private final LinearInterpolator[] mInterpolatorsArray = new LinearInterpolator[1];

    /**
     * Cleared when the share dialog opens and set again only by the last end action of the hide
     * animation. While it is false, article rows, PDF article clicks and the thumbnail are
     * ignored.
     */
    private boolean mIsClickEnabled = true;
    /**
     * Makes the opening animation run once per activity instance, although both the stored-file
     * path and the Glide path of loadNewsPaperFirstPage can trigger it.
     */
    private boolean mToShowNewspaperAnimation = true;
    private AnimationScrollListener mAnimatedScrollListener;
    /**
     * Set in the opening animator's end listener. It gates thumbnail clicks, the back-press cancel
     * and opening the Shatap screen.
     */
    private boolean mIsAnimationFinished;
    /**
     * Guard in navigateToNewsPaper so repeated taps open the newspaper once. onResume clears it so
     * the newspaper can be opened again after returning.
     */
    private boolean mIsNewspaperClicked;
    /**
     * True from onPause until onResume. It keeps the connection view and the delayed click
     * re-enable from acting while the screen is not in front.
     */
    private boolean mIsPaused;
    /**
     * Article used to build a share path when dcPath is empty. It starts as the first feed item
     * and then follows pageChanged.
     */
    private Article currentArticle;

    @BindView(R.id.activity_free_articles_basic_screen)
    View container;

    /**
     * Path handed to the share chooser. An empty value means it must first be obtained by parsing
     * the article page. Hiding the share dialog resets it to empty.
     */
    private String dcPath = "";

    /**
     * Set content view for activity, also init all the action needed to happen when reaching this screen.
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feed request and the service bind are started before the screen size, toolbar, menu
        // and share views are set up. The service connection callback runs later on the main
        // thread, after onCreate returns.
        L.methodFlow(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_articles);

        // Init design.
        ButterKnife.bind(this);
        // Initialises the PDF library's global state. onDestroy pairs this with Global.RemoveTmp.
        Global.Init(this);

        // Init article list. and load first pdf page.
        initArticleList();
        loadNewsPaperFirstPage();

        // Update tracker with entered to Free articles activity screen.
        TrackerUtil.getInstance().sendScreen(this, "/Feed/Home/");

        // Init point containing screen size to be able handle screen dimensions.
        initScreenSizePoint();

        // Init toolbar ( action bar ) needed for drawer menu action.
        initToolbar();

        // Init drawer open and drawer close
        initSideMenuListener();

        // Init dialog sharing on UI.
        initShareScreen();

        // Runs last, after all views are bound and listeners are set.
        setAdvertisingId();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.methodFlow(TAG, "onSaveInstanceState");

        Bundle bundleToSave = outState == null ? new Bundle() : outState;
        // Written into outState itself when one is given, under ARTICLES_LIST_POSITION, before the
        // superclass saves its own state.
        bundleToSave.putInt(ARTICLES_LIST_POSITION, mArticleListRecyclerView.getVerticalScrollbarPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        L.methodFlow(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        // The saved position is applied only if it is not -1 and the feed has already given the
        // list its adapter and layout manager. Both are set asynchronously by the feed callback,
        // so a position restored before the feed arrives is dropped.
        if (savedInstanceState != null &&
                savedInstanceState.getInt(ARTICLES_LIST_POSITION) != -1 &&
                mArticlesAdapter != null &&
                mArticleListRecyclerView.getLayoutManager() != null) {
            int position = savedInstanceState.getInt(ARTICLES_LIST_POSITION);
            mArticleListRecyclerView.scrollToPosition(position);
        }

    }


    /**
     * What to do when resuming activity...
     */
    @Override
    protected void onResume() {
        L.methodFlow(TAG, "onResume");

        super.onResume();
        // Resets the paused flag before anything else so that the delayed re-enable in
        // onPostResume sees the screen as active.
        mIsPaused = false;
        // Clearing this lets the thumbnail or a PDF article open the newspaper again after the
        // user returns from it.
        mIsNewspaperClicked = false;

        // Check if user data got updated. if so, update side menu.
        if (SharedPrefsUtil.getInstance().getIsUserDataUpdated(this)) {
            mSideMenu.setupMenuItems();
            SharedPrefsUtil.getInstance().saveIsUserDataUpdated(this, false);
        }

        // Runs on every resume because purchase state may have changed on another screen.
        mSideMenu.showOrHidePurchase();
        SharedPreferenceWrapper.save("wifi", false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After a 150ms delay, so the list has laid out, a shifted first-row image is corrected.
        // The check on isFinishing and isDestroyed avoids touching views of an activity that is
        // going away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    fixImageTranslationIfNeeded();
            }
        }, 150);
        // Re-allows row clicks 400ms after resume, undoing blockClicks from onPause. If the screen
        // is paused again within that time, clicks stay blocked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed() && !mIsPaused) {
                    if (mArticlesAdapter != null)
                        mArticlesAdapter.reallowClicks();
                }
            }
        }, 400);

    }

    /**
     * Refreshes the article list when the screen is restarted.
     */
    @Override
    protected void onRestart() {
        L.methodFlow(TAG, "onRestart");
        super.onRestart();

        L.i("FreeArticlesActivity onRestart");
        // Forces every visible row to rebind after the screen was stopped. This is skipped when
        // the feed has not loaded yet.
        if (mArticlesAdapter != null)
            mArticlesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart");
    }

    @Override
    protected void onPause() {
        L.methodFlow(TAG, "onPause");

        super.onPause();
        // Blocks row clicks as soon as the screen pauses. They come back only through the delayed
        // call in onPostResume.
        if (mArticlesAdapter != null)
            mArticlesAdapter.blockClicks();
        mIsPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
    }


    /**
     * Removes the temporary files of the PDF library.
     */

    @SuppressLint("InlinedApi")
    @Override
    protected void onDestroy() {
        L.methodFlow(TAG, "onDestroy");

        // Removes the PDF library's temporary files before the superclass tears the activity down.
        Global.RemoveTmp();

        super.onDestroy();
    }


    /**
     * Manage the back press. In order: stop the opening animation if it is still running,
     * scroll back from the last article, close the share dialog, close the side menu,
     * close a purchase success fragment, and otherwise leave the screen.
     */
    @Override
    public void onBackPressed() {
        L.methodFlow(TAG, "onBackPressed");
        Log.i("check", mIsAnimationFinished ? "mIsAnimationFinished = true" : "mIsAnimationFinished - false");
        // Cancelling the animator also runs its end listener. That listener clears the
        // not-touchable window flag, sets mIsAnimationFinished and starts the latch thread, so the
        // next back press moves on to the later branches.
        if (!mIsAnimationFinished && newsPaperObjectAnimator != null) {
            stopAnimation();
        } else if (isLastArticle()) {
            scrollToPreviosItem();
        } else if (isShareDialogOpen()) {
            animateShareDialogOnGone();
        } else if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager.isPlainSuccessFragmentShowing()) {
            mArticleBlockerFragmentManager.removeResultFragmentAfterSuccess();
        } else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager.isCompositeSuccessFragmentShowing()) {
            mArticleBlockerFragmentManager.activateCompositeSuccessClosingLogic();
        } else {
            super.onBackPressed();
        }
    }

    private void scrollToPreviosItem() {
        try {
            // Targets the row before the last visible one. If there is no layout manager yet, the
            // exception is caught and nothing happens.
            int lastVisibleItem = ((LinearLayoutManager) mArticleListRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            mArticleListRecyclerView.smoothScrollToPosition(lastVisibleItem - 1);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the last visible row is the adapter's last item. For example, with 5
     * items and row 4 visible it returns true. Before the feed loads, the null adapter or layout
     * manager throws, and the catch returns false.
     */
    private boolean isLastArticle() {
        try {
            if (((LinearLayoutManager) mArticleListRecyclerView.getLayoutManager()).findLastVisibleItemPosition() == mArticlesAdapter.getItemCount() - 1) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private boolean isShareDialogOpen() {
        // Returns false when the view is missing, otherwise whether the dialog is VISIBLE. The
        // dialog is set to GONE at startup and again at the end of every hide.
        return mShareDialog == null ? false : mShareDialog.getVisibility() == View.VISIBLE ? true : false;
    }


    /**
     * Request code 10 returns from the share chooser, after which the keyboard is hidden.
     * Other results are passed on to the current article blocker fragment.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.methodFlow(TAG, "onActivityResult");

        // 10 is the request code passed to startShareServiceChooser. After the chooser returns,
        // the keyboard is hidden after a 500ms delay and nothing is forwarded.
        if (requestCode == 10) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                    }
                }, 500);
            } catch (NullPointerException e) {
                L.e(TAG, "couldn't find window token");
            }
            return;
        }
        L.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The current blocker fragment is fetched on every result. If no blocker manager exists
        // yet, the previously stored fragment, possibly null, is used.
        if (mArticleBlockerFragmentManager != null) mPurchaseFragment = mArticleBlockerFragmentManager.getCurrentFragment();

        if (mPurchaseFragment != null) {
            L.d(TAG, "onActivityResult purchase fragment");
            mPurchaseFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // For request code 11, the first grant result is read only when at least one result came
        // back.
        if (requestCode == 11 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }


    @Override
    public void onConnect() {
        // Each reconnect refetches the Shatap state, which also refreshes the purchase entry.
        checkForShataps();

        // The connection view changes mode only while the screen is in front.
        if (!mIsPaused) mInternetConnectionView.setMode(0);
    }

    @Override
    public void onDisconnect() {
        L.methodFlow(TAG, "onDisconnect");

        // While offline, the stored Shatap is dropped and the purchase entry is recomputed from
        // that.
        ShatapUtil.getInstance().setShatap(null);
        mSideMenu.showOrHidePurchase();
        if (!mIsPaused) mInternetConnectionView.setMode(-20);
    }

    private void checkForShataps() {
        // Every outcome ends with ShatapUtil holding either an active Shatap or null, and with the
        // purchase entry refreshed. A null body, an inactive Shatap and a failed request all store
        // null.
        RetrofitClient.getCallsInstance()
                .getShataps()
                .enqueue(new retrofit2.Callback<Shatap>() {
                    @Override
                    public void onResponse(Call<Shatap> call, Response<Shatap> response) {
                        if (response == null || response.body() == null) {
                            L.e(TAG, "json shatapDetails is null");

                            ShatapUtil.getInstance().setShatap(null);

                        } else {
                            L.e(TAG, "json shatapDetails is not null");

                            Shatap shatap = response.body();
                            if (shatap.getIsActive()) {
                                ShatapUtil.getInstance().setShatap(shatap);
                                // The screen opens only if the opening animation and tutorial 0
                                // are already done. Otherwise the tutorial-finished callback calls
                                // openShatapScreenIfNeeded again later.
                                openShatapScreenIfNeeded();
                            } else {
                                ShatapUtil.getInstance().setShatap(null);
                            }

                        }
                        mSideMenu.showOrHidePurchase();
                    }

                    @Override
                    public void onFailure(Call<Shatap> call, Throwable t) {
                        //Handle failure
                        L.e(TAG, "onFailure when trying to get shatapDetails.");
                        ShatapUtil.getInstance().setShatap(null);
                        mSideMenu.showOrHidePurchase();
                    }
                });
    }

    /**
     * Trying to fix the image translation problem while coming back on from background
     */
    private void fixImageTranslationIfNeeded() {
        try {
            // Any cast or lookup failure is caught below and only logged, so this correction can
            // never break resume.
            int firstItemPosition = ((LinearLayoutManager) mArticleListRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // A negative position means there are no rows yet, so there is nothing to correct.
            if (firstItemPosition < 0) return;

            // Treats the list's first child as a RelativeLayout whose first child is the row
            // image. An image left with a non-zero Y is put back to 0.
            RelativeLayout relativeLayout = (RelativeLayout) mArticleListRecyclerView.getChildAt(0);
            if (relativeLayout != null) {
                ImageView image = (ImageView) relativeLayout.getChildAt(0);
                if (image != null && image.getY() != 0) {
                    image.setY(0);
                    image.invalidate();
                    // Toggling visibility to GONE and back forces the image to be laid out and
                    // drawn again at its corrected position.
                    image.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    L.d(TAG, "fixed size for image translation");
                }
            }

        } catch (Exception e) {
            L.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Save in point {@link Point#x}, {@link Point#y} width, height of the screen
     */
    private void initScreenSizePoint() {
        L.methodFlow(TAG, "initScreenSizePoint");

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Full display size in pixels, for example 1080 by 1920. It must be set before the share
        // dialog or the newspaper navigation reads it.
        mScreenSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private void initShareScreen() {
        L.methodFlow(TAG, "initShareScreen");

        // The dialog background is a listener too: a tap outside the three buttons reaches onClick
        // as share_dialog_parent and hides the dialog.
        mShareDialog.setOnClickListener(this);
        mShareMail.setOnClickListener(this);
        mShareFB.setOnClickListener(this);
        mShareWhatsApp.setOnClickListener(this);

        // Starts hidden, so isShareDialogOpen is false until a share button is pressed.
        mShareDialog.setVisibility(View.GONE);
    }

    /**
     * Set tool bar, and init the next actions when user trying to open / close side menu.
     *
     * @see SmoothActionDrawerToggle
     */
    private void initToolbar() {
        L.methodFlow(TAG, "initToolbar");

        // The title is blanked, and a tap on the toolbar reaches onClick, which scrolls the feed
        // back to the top.
        mToolbar.setTitle("");
        mToolbar.setOnClickListener(this);
        setSupportActionBar(mToolbar);

        // The toggle links the toolbar's navigation button to the drawer. syncState aligns it with
        // the drawer's current open or closed state.
        mDrawerToggleListener = new SmoothActionDrawerToggle(this, mDrawer, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(mDrawerToggleListener);
        mDrawerToggleListener.syncState();

        // The menu icon is set after syncState, and the toolbar is brought to the front so the
        // list and header do not cover it.
        mToolbar.setNavigationIcon(R.drawable.ic_action_menu);
        mToolbar.bringToFront();
    }

    public void promotionSuccess() {
        // Public entry for the promotion flow. It only recomputes whether the side menu shows the
        // purchase item.
        mSideMenu.showOrHidePurchase();

    }

    private void initSideMenuListener() {
        L.methodFlow(TAG, "initSideMenuListener");

        mSideMenu.setSideMenuListener(new ISideMenu() {
            @Override
            public void closeMenu() {
                // Closes every open drawer, not only the start drawer.
                mDrawer.closeDrawers();
            }

            @Override
            public void runAction(Runnable r) {
                // Side menu actions are not run directly but handed to the drawer toggle's
                // runWhenIdle.
                mDrawerToggleListener.runWhenIdle(r);
            }
        });
    }

    /**
     * Requests the location permissions once, or starts the location lookup when they are granted.
     */

    @TargetApi(23)
    private void checkLocationPermission() {
        // The request is made only when both fine and coarse location are denied and the static
        // flag is still set. Location work starts only when both are granted. If exactly one is
        // granted, neither branch runs.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && sCheckPermissionsLocation) {
            sCheckPermissionsLocation = false;
            PermissionsUtil.requestLoacationPermissions(this);
        } else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initLocation();
        }
    }

    private void initLocation() {
        L.methodFlow(TAG, "initLocation()");
        // Providers are tried in the order passive, network, GPS. A later provider is asked only
        // if the earlier ones gave no last known location. Each provider asked also gets a
        // single-update request on the current thread's looper.
        try {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Looper looper = Looper.myLooper();

            if (mLocationManager.getProvider(LocationManager.PASSIVE_PROVIDER) != null) {
                L.d(TAG, "location from passive provider");
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                mLocationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, this, looper);
            }

            if (mLocation == null && mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                L.d(TAG, "location from Network provider");
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, looper);
            }

            if (mLocation == null && mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                L.d(TAG, "location from GPS provider");
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, looper);
            }

        } catch (Exception e) {
            // Any exception, for example from a revoked permission, is printed. Whatever location
            // was found before it is still saved below.
            e.printStackTrace();
        }

        // Only the last known value is stored. The single updates reach onLocationChanged, which
        // only logs.
        if (mLocation != null) saveLocationParams();
    }

    private void loadNewsPaperFirstPage() {
        L.methodFlow(TAG, "loadNewsPaperFirstPage");
        // BIND_AUTO_CREATE starts MainLoader if it is not running. The connection unbinds itself
        // once the image is set or the fallback load is started.
        bindService(new Intent(FreeArticlesActivity.this, MainLoader.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        MainLoader mainLoader = ((MainLoader.MainLoaderBinder) service).getService();
                        String path = null;
                        // While the service is downloading, its first page path is preferred.
                        // Otherwise, or if that path is empty, today's stored first-page JPG is
                        // used.
                        if (mainLoader.isInDownloadProcess()) {
                            path = mainLoader.getFirstPage().getImageFilePath();
                        }
                        if (path == null || path.isEmpty()) {
                            path = FileHelper.getInstance().getTodayFirstPageJPGAddress();
                        }
                        if (path != null && !path.isEmpty()) {
                            Bitmap firstPageBitmap = BitmapFactory.decodeFile(path);
                            // The decoded page is shown with a gray shadow added by PictureUtil.
                            mNewspaperIconImageView.setImageBitmap(PictureUtil.addShadowToBitmap(firstPageBitmap, PictureUtil.GRAY_COLOR_FOR_SHADE));
                            mNewspaperIconImageView.requestLayout();
                            // The first image source to arrive runs the opening animation. The
                            // flag stops the other path or a repeat call from running it again.
                            if (mToShowNewspaperAnimation) {
                                mToShowNewspaperAnimation = false;
                                animatePaperIconOnStart();
                            }
                            // The thumbnail becomes clickable only once it has an image. Even
                            // then, onClick acts only after the animation has finished.
                            mNewspaperIconImageView.setOnClickListener(FreeArticlesActivity.this);

                            unbindService(this);

                        } else { // cannot load from storage
                            // Fallback: the image URL of the first page of the first section of
                            // today's saved PDFPages. If no PDFPages are saved, the thumbnail gets
                            // no image or click listener and the animation never starts, so
                            // mIsAnimationFinished stays false.
                            PDFPages pdfPages = SharedPreferenceWrapper.getTodayPdfPages();
                            if (pdfPages != null) {
                                String firstPageUrl = pdfPages.getSections().get(0).getPages().get(0).getImageUrl();

                                Glide.with(FreeArticlesActivity.this)
                                        .load(firstPageUrl)
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                // A failed load is reported to Crashlytics.
                                                // Returning false leaves error handling to Glide,
                                                // and the animation and click listener are then
                                                // never set up.
                                                Crashlytics.logException(new Throwable("couldn't load bitmap, fix it !"));
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                // Mirrors the stored-file path: re-layout, a
                                                // one-time opening animation and the click listener.
                                                mNewspaperIconImageView.requestLayout();
                                                if (mToShowNewspaperAnimation) {
                                                    mToShowNewspaperAnimation = false;
                                                    animatePaperIconOnStart();
                                                }
                                                mNewspaperIconImageView.setOnClickListener(FreeArticlesActivity.this);
                                                return false; // leave Glide to set the image
                                            }

                                        })
                                        .into(mNewspaperIconImageView);
                            }
                            // Unbinds right after the load is handed to Glide, which goes on
                            // without the service.
                            unbindService(this);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, Context.BIND_AUTO_CREATE);

    }

    /**
     * Initialise the feed-article-list. Load the free to read articles and initialise an adapter for them.
     */

    private void initArticleList() {
        L.methodFlow(TAG, "initArticleList");

        DataManager.getArticlesFeedList(new DataManager.OnArticlesReceivedListener() {
            @Override
            public void onArticlesReceived(@NonNull List<Article> freeArticles) {
                // An empty feed takes the error path, so the list gets no adapter and
                // mAnimatedScrollListener stays null.
                if (freeArticles.size() > 0) {
                    mArticleListRecyclerView.setHasFixedSize(true);
                    mArticlesAdapter = new FreeArticlesAdapter(FreeArticlesActivity.this);
                    mLoadedArticles = freeArticles;
                    // The first article is the share fallback until pageChanged reports another
                    // page.
                    currentArticle = mLoadedArticles.get(0);
                    mArticlesAdapter.setFreeArticles(mLoadedArticles);
                    mArticleListRecyclerView.setAdapter(mArticlesAdapter);
                    // Two scroll listeners are added. The parallax listener handles row images.
                    // The AnimationScrollListener drives the thumbnail and the read-full-paper
                    // text, and reports pages back to pageChanged.
                    mArticleListRecyclerView.addOnScrollListener(new ParallaxScrollListener());
                    mAnimatedScrollListener = new AnimationScrollListener(FreeArticlesActivity.this, mTvReadFullPaperAnimated, mNewspaperIconImageView);
                    mAnimatedScrollListener.setOnPageChangedListener(FreeArticlesActivity.this);
                    mArticleListRecyclerView.addOnScrollListener(mAnimatedScrollListener);

                    LinearLayoutManager articlesListLayoutManager = new LinearLayoutManager(FreeArticlesActivity.this);
                    mArticleListRecyclerView.setLayoutManager(articlesListLayoutManager);

                    // Counted down only after the adapter, listeners and layout manager are in
                    // place, so the thread waiting on the latch finds them ready.
                    decreaseLatch();
                } else {
                    onError("");
                }
            }

            @Override
            public void onError(String errorMsg) {
                // An empty list and a failed request both end here.
                Crashlytics.logException(new Throwable("Error when trying lo load articles feed list ! "));
                L.e(TAG, "Error when loading articles !");
                // The error path must count down too. Otherwise the thread started at the end of
                // the opening animation would wait forever.
                decreaseLatch();
            }
        });
    }

    private void decreaseLatch() {
        // Any count after the first has no effect, because the latch stays at zero.
        mCountDownLatch.countDown();
    }

    /**
     * Methoad to manage the clicks on and inside free articles screen. most of them contains
     * actions with sharing. this clickAction checked on;
     * <p>
     * {@link R.id#share_dialog_share_mail}
     * {@link R.id#share_dialog_share_facebook}
     * {@link R.id#share_dialog_share_whatsapp}
     * <p>
     * Also for click on the newspaper thumbnail, which opens the newspaper.
     * <p>
     * {@link R.id#news_paper_small_image_view}
     *
     * @param v
     */

    @Override
    public void onClick(View v) {
        L.methodFlow(TAG, "onClick");

        switch (v.getId()) {
            case R.id.share_dialog_parent:
                // A tap on the dialog background hides it and clears the pending share link, title
                // and dcPath.
                showShareDialog(false);
                break;
            case R.id.activity_free_articles_toolbar:
                // Scrolls back to the first article. setBlockFade is skipped when the feed never
                // loaded and the listener is null.
                mArticleListRecyclerView.smoothScrollToPosition(0);
                if (mAnimatedScrollListener != null)
                    mAnimatedScrollListener.setBlockFade();
                break;
            case R.id.share_dialog_share_facebook:
            case R.id.share_dialog_share_mail:
            case R.id.share_dialog_share_whatsapp:
                // With no dcPath yet, the Android link of currentArticle, the page last reported
                // by pageChanged, is parsed first. The parser's callback switches to the UI thread
                // to store the path, start the chooser and hide the dialog.
                if (dcPath == null || dcPath.isEmpty()) {
                    String link = currentArticle.getAndroid();
                    new HtmlParser(link).setOnHtmlParserInterface(new HtmlParser.HtmlParserInterface() {
                        @Override
                        public void articleDidParsed(Article article) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dcPath = article.getPath();
                                    // 10 is the request code that onActivityResult recognises for
                                    // hiding the keyboard after sharing.
                                    IntentUtil.getInstance().startShareServiceChooser(FreeArticlesActivity.this, v.getId(), mShareLink, mShareTitle, 10,dcPath);
                                    // Hiding the dialog also resets mShareLink, mShareTitle and
                                    // dcPath, so every share starts from clean values.
                                    showShareDialog(false);
                                }
                            });
                        }
                    });
                    break;
                }
                // A path is already known, for example the guid set in onFreeArticleButtonClicked,
                // so the chooser starts at once.
                IntentUtil.getInstance().startShareServiceChooser(this, v.getId(), mShareLink, mShareTitle, 10, dcPath);
                showShareDialog(false);
                break;
            case R.id.news_paper_small_image_view:
                // The thumbnail opens the newspaper only when clicks are enabled and the opening
                // animation has ended.
                if (this.mIsClickEnabled && this.mIsAnimationFinished)
                    newsPaperContainerClicked();
                // This tracking event is sent whenever the last article is visible, whether or not
                // the newspaper was actually opened.
                if (isLastArticle())
                    TrackerUtil.getInstance().send(this, "From Bottom Feed ", "Click to Pdf", "");
        }
    }

    /**
     * Opens the newspaper once, tracking whether it was opened from the bottom of the feed
     * or from the thumbnail.
     */

    private synchronized void navigateToNewsPaper(@Nullable String articlePath) {
        L.methodFlow(TAG, "navigateToNewsPaper");

        // Synchronized and guarded by the flag, so repeated taps before onResume clears it start
        // the newspaper only once.
        if (mIsNewspaperClicked) {
            return;
        }

        mIsNewspaperClicked = true;
        // A thumbnail exactly as wide as the screen, for example 1080 on a 1080px screen, counts
        // as opened from the bottom of the feed. Any other width counts as opened from the
        // thumbnail.
        if (mNewspaperIconImageView.getWidth() == mScreenSize.x)
            TrackerUtil.getInstance().send(this, "From Bottom Feed", "Click to Pdf", "");
        else
            TrackerUtil.getInstance().send(this, "From Thumbnail", "Click to Pdf", "");
        // A null articlePath is passed straight through for the thumbnail case. A PDF article
        // click passes its url.
        IntentUtil.getInstance().startNewsPaper(this, articlePath, "free_articles");
    }

    private void closeSideMenu() {
        L.methodFlow(TAG, "closeMenuInListener");
        // Delegates to the side menu's own close routine rather than closing the drawer here.
        mSideMenu.closeMenuInListener();
    }

    /**
     * Opens the newspaper at the given article unless clicks are blocked.
     *
     * @param url - String. url file location.
     */
    public void onFeedPDFArticleClicked(String url) {
        L.methodFlow(TAG, "onFeedPDFArticleClicked");
        // While the share dialog is open, PDF article clicks are dropped, and the once-only guard
        // in navigateToNewsPaper still applies after this check.
        if (!this.mIsClickEnabled) {
            return;
        }
        navigateToNewsPaper(url);
    }

    /**
     * When clicking on free article or the share in it ( open share screen )
     *
     * @param buttonId
     * @param id       - articleID
     * @param title    - article title
     */
    @Override
    public void onFreeArticleButtonClicked(int buttonId, String id, String title, int position) {
        L.methodFlow(TAG, "onFreeArticleButtonClicked");
        if (!this.mIsClickEnabled) {
            return;
        }

        // A row tap opens the article viewer for the item at that position in mLoadedArticles.
        // Nothing happens before the feed has loaded.
        if (buttonId == R.id.item_free_article) {
            if (mLoadedArticles != null && mLoadedArticles.size() > 0) {
                Article article = mLoadedArticles.get(position);
                if (article != null) {
                    IntentUtil.getInstance().startArticleViewer(this, article, "free_articles", false);
                }
            }

        } else if (buttonId == R.id.item_free_article_share) {
            // Without an id, the link is the article's Android link and dcPath becomes its guid,
            // so onClick can start the chooser immediately. With an id, the link is built from the
            // id and dcPath keeps its current value, which is empty after any hide, so onClick
            // parses currentArticle first.
            if (id == null) {
                Article article = mLoadedArticles.get(position);
                mShareLink = article.getAndroid();
                dcPath = article.getGuid();
            } else {
                mShareLink = "https://m.dailypaper.example/Articles/" + id;
            }
            mShareTitle = title;
            // Opening the dialog disables clicks until its hide animation completes.
            showShareDialog(true);
        }
    }

    /**
     * Calling for saving method on data layer.
     *
     * @param freeArticle free article model to save / delete.
     * @param isSaved     action to do for article. saving is true. else - delete.
     */

    @Override
    public void onFreeArticleSaved(Article freeArticle, boolean isSaved) {
        L.methodFlow(TAG, "onFreeArticleSaved");

        // The saving-message container is passed along with the article and the save or delete
        // flag, so the save manager can show its message on this screen.
        SaveArticlesManager.saveArticle(
                this,
                freeArticle,
                isSaved,
                findViewById(R.id.activity_free_articles_savingMsg_container),
                true);

    }

    private void newsPaperContainerClicked() {
        L.methodFlow(TAG, "newsPaperContainerClicked");

        // The side menu is closed first, then the newspaper opens at its default position.
        closeSideMenu();
        navigateToNewsPaper(null);
    }

    private void animateShareDialogOnShow() {
        L.methodFlow(TAG, "animateShareDialogOnShow");

        // The resting Y is captured only the first time, while the buttons are still where the
        // layout put them.
        if (mButtonsY == -1) {
            mButtonsY = mShareMail.getY();
        }
        if (mInterpolatorsArray[0] == null) {
            mInterpolatorsArray[0] = new LinearInterpolator();
        }

        // Each button jumps to the screen bottom, for example y=1920, and moves up over 150ms.
        // WhatsApp starts at once, mail after 60ms and Facebook after 120ms, giving a staggered
        // rise.
        mShareMail.setY(mScreenSize.y);
        mShareMail.animate()
                .translationY(mButtonsY)
                .setDuration(150)
                .setInterpolator(mInterpolatorsArray[0])
                .setStartDelay(60)
                .start();

        mShareWhatsApp.setY(mScreenSize.y);
        mShareWhatsApp.animate()
                .translationY(mButtonsY)
                .setDuration(150)
                .setInterpolator(mInterpolatorsArray[0])
                .start();

        mShareFB.setY(mScreenSize.y);
        mShareFB.animate()
                .translationY(mButtonsY)
                .setDuration(150)
                .setInterpolator(mInterpolatorsArray[0])
                .setStartDelay(120)
                .start();
    }

    private void animateShareDialogOnGone() {
        L.methodFlow(TAG, "animateShareDialogOnGone");

        // The hide first moves buttons up by fractions of the Facebook button's height. With a
        // height of 200, mail goes to -200, WhatsApp to -100 and Facebook to -300 over 150ms. Each
        // end action then drops its button to the screen height.
        float destinationY = mShareFB.getHeight() * -1;

        // End runnables are built on the first hide and reused afterwards, so later hides allocate
        // nothing new.
        if (mEndRunnables[1] == null) {
            mEndRunnables[1] = new Runnable() {
                @Override
                public void run() {
                    mShareMail.animate()
                            .translationY(mScreenSize.y)
                            .setDuration(150)
                            .setInterpolator(mInterpolatorsArray[0])
                            .start();
                }
            };
        }


        mShareMail.animate()
                .translationY(destinationY)
                .setDuration(150)
                .setInterpolator(mInterpolatorsArray[0])
                .withEndAction(mEndRunnables[1])
                .start();

        if (mEndRunnables[2] == null) {
            mEndRunnables[2] = new Runnable() {
                @Override
                public void run() {
                    mShareWhatsApp.animate()
                            .translationY(mScreenSize.y)
                            .setDuration(150)
                            .setInterpolator(mInterpolatorsArray[0])
                            .start();
                }
            };
        }

        mShareWhatsApp.animate()
                .translationY(destinationY / 2)
                .setDuration(150)
                .setInterpolator(mInterpolatorsArray[0])
                .withEndAction(mEndRunnables[2])
                .start();

        // Slot 4 is the final step: it hides the dialog and re-enables clicks. It runs only after
        // Facebook's second animation, about 300ms after the hide starts.
        if (mEndRunnables[4] == null) {
            mEndRunnables[4] = new Runnable() {
                @Override
                public void run() {
                    mShareDialog.setVisibility(View.GONE);
                    mIsClickEnabled = true;
                }
            };
        }
        // Slot 3 chains Facebook's drop to slot 4, so Facebook's chain alone decides when the
        // dialog disappears.
        if (mEndRunnables[3] == null) {
            mEndRunnables[3] = new Runnable() {
                @Override
                public void run() {
                    mShareFB.animate()
                            .translationY(mScreenSize.y)
                            .setDuration(150)
                            .setInterpolator(mInterpolatorsArray[0])
                            .withEndAction(mEndRunnables[4])
                            .start();
                }
            };
        }

        mShareFB.animate()
                .translationY(destinationY * 1.5f)
                .setDuration(150)
                .setInterpolator(mInterpolatorsArray[0])
                .withEndAction(mEndRunnables[3])
                .start();
    }

    /**
     * Show / Hide sharing dialog.
     *
     * @param show indicate if want ot hie or show share dialog.
     */

    private void showShareDialog(boolean show) {
        L.methodFlow(TAG, "showShareDialog");

        if (show) {
            // Clicks are disabled before the dialog appears and stay off until the hide chain
            // ends.
            mIsClickEnabled = false;
            mShareDialog.setVisibility(View.VISIBLE);
            animateShareDialogOnShow();
        } else {
            // The share data is cleared before the hide animation starts, so a share started later
            // cannot reuse the old link, title or path.
            mShareLink = null;
            mShareTitle = null;
            dcPath = "";
            animateShareDialogOnGone();
        }
    }

    /**
     * Shows the article blocker container and starts {@link PurchaseDrawerFragment} in it.
     * After a successful purchase the newspaper download is forced.
     */
    public void startPurchaseFragment() {
        L.methodFlow(TAG, "startPurchaseFragment()");
        mArticleBlockerFragmentsContainer.setVisibility(View.VISIBLE);
        // The manager receives the container at key 0, the loading layout at 1 and the loading
        // dots at 2.
        SparseArray<Object> viewsArray = new SparseArray<>();
        viewsArray.put(0, mArticleBlockerFragmentsContainer);
        viewsArray.put(1, mLoadingLayout);
        viewsArray.put(2, mLoadingDots);

        // A new manager replaces any earlier one, which is what back handling and onActivityResult
        // will use from now on.
        mArticleBlockerFragmentManager = new ArticleBlockerFragmentManager(FreeArticlesActivity.this, viewsArray);
        mArticleBlockerFragmentManager.startPurchaseFragment(new PurchaseDrawerFragment());
        mArticleBlockerFragmentManager.setResultCallback(new ArticleBlockerFragmentManager.PurchaseResultCallback() {
            @Override
            public void onSuccessfulPurchase() {
                L.d(TAG, "inside onSuccessfulPurchase in free article activity");
                // After a successful purchase, the menu's purchase entry is recomputed and
                // MainLoader is started with the force_update extra set to true.
                mSideMenu.showOrHidePurchase();
                Intent intent = new Intent(FreeArticlesActivity.this, MainLoader.class);
                intent.putExtra("force_update", true);
                startService(intent);
            }
        });

    }

    public void startPromotionFragment() {
        L.methodFlow(TAG, "startPromotionFragment()");
        // Same container and loading views as the purchase flow, but no result callback is set, so
        // a successful promotion starts no download here.
        mArticleBlockerFragmentsContainer.setVisibility(View.VISIBLE);
        SparseArray<Object> viewsArray = new SparseArray<>();
        viewsArray.put(0, mArticleBlockerFragmentsContainer);
        viewsArray.put(1, mLoadingLayout);
        viewsArray.put(2, mLoadingDots);

        mArticleBlockerFragmentManager = new ArticleBlockerFragmentManager(FreeArticlesActivity.this, viewsArray);
        mArticleBlockerFragmentManager.startPromotionFragment(new PromotionCodeFragment());
    }


    public ArticleBlockerFragmentManager getArticleBlockerFragmentManager() {
        L.methodFlow(TAG, "getArticleBlockerFragmentManager");
        // Returns null until startPurchaseFragment or startPromotionFragment has run.
        return mArticleBlockerFragmentManager;
    }

    private void setAdvertisingId() {
        L.methodFlow(TAG, "setAdvertisingId() FreeArticleActivity");
        // When no "ad key" is stored, IdxTask runs as a task. Otherwise IdxTask.sendRequestToIdx
        // is called directly.
        if (SharedPreferenceWrapper.getString("ad key").isEmpty()) {
            new IdxTask(this).execute();
        } else {
            IdxTask.sendRequestToIdx (this);
        }
    }

    private void animatePaperIconOnStart() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division truncates before the multiplication. A 1080px width gives 10 * 2 = 20px
        // of X shift, and a 1920px height gives 19 * 1 = 19px of Y shift.
        final float imgXTranslation = (displayMetrics.widthPixels / 100) * 2;
        final float imgYTranslation = (displayMetrics.heightPixels / 100) * 1f;
        final int originalWidth = mNewspaperIconImageView.getMeasuredWidth();
        final int originalHeight = mNewspaperIconImageView.getMeasuredHeight();
        // The thumbnail shrinks by 77% of its measured size. A 400px width gives a delta of -308
        // and a final width of 92.
        final int deltaWidth = -((int) (mNewspaperIconImageView.getMeasuredWidth() * .77));
        final int deltaHeight = -((int) (mNewspaperIconImageView.getMeasuredHeight() * .77));
        final int finalW = originalWidth + deltaWidth;
        final int finalH = originalHeight + deltaHeight;
        // The animator grows width and height by the negative deltas, shifts by the offsets and
        // rotates to -4 degrees, with duration and start delay read from resources. get() builds
        // the ObjectAnimator that stopAnimation can cancel.
        newsPaperObjectAnimator =
                ViewPropertyObjectAnimator.animate(mNewspaperIconImageView)
                        .setDuration(getResources().getInteger(R.integer.duration_newspaper_animation))
                        .setStartDelay(getResources().getInteger(R.integer.offset_newspaper_animation))
                        .widthBy(deltaWidth)
                        .heightBy(deltaHeight)
                        .translationXBy(imgXTranslation)
                        .translationYBy(imgYTranslation)
                        .rotation(-4f)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The whole window ignores touches while the thumbnail animates.
                                // The end listener clears this flag.
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                mIsAnimationFinished = true;
                                setIconParamsIfAnimationDidntFinishedProperly();
                                setScrollListenerParamsOnAnimationEnd();
                                // Tutorial 0 is shown if needed, and when it finishes the Shatap
                                // screen may open, so the Shatap screen never appears before the
                                // tutorial.
                                TutorialManager.showDialogIfNeeded(
                                        FreeArticlesActivity.this,
                                        0,
                                        new TutorialManager.TutorialManagerListener() {

                                            @Override
                                            public void onTutorialFinished() {
                                                openShatapScreenIfNeeded();
                                            }
                                        });
                            }

                            private void setIconParamsIfAnimationDidntFinishedProperly() {
                                int inEndWidth = mNewspaperIconImageView.getMeasuredWidth();
                                int inEndHeight = mNewspaperIconImageView.getMeasuredHeight();
                                L.d(TAG, "inEndWidth = " + inEndWidth + " inEndHeight = " + inEndHeight);
                                // Layout params are forced to the final size and position only
                                // when both measured width and height differ from the expected
                                // values. A mismatch in just one of them is left as is.
                                if (inEndWidth != finalW && inEndHeight != finalH) {
                                    ViewGroup.LayoutParams params = mNewspaperIconImageView.getLayoutParams();
                                    params.width = finalW;
                                    params.height = finalH;

                                    mNewspaperIconImageView.setLayoutParams(params);
                                    mNewspaperIconImageView.setX(imgXTranslation);
                                    mNewspaperIconImageView.setY(imgYTranslation);
                                }
                            }

                            private void setScrollListenerParamsOnAnimationEnd() {
                                // The wait runs on a plain thread so the UI thread never blocks on
                                // the feed request.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Waits on a background thread until the feed request
                                            // has answered. The latch starts at 1 and is counted
                                            // down exactly once, on success or on error, so
                                            // afterwards mAnimatedScrollListener is either set or
                                            // will stay null. A latch that is already at zero
                                            // returns at once, so a second animation end does not
                                            // wait.
                                            mCountDownLatch.await();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Listener changes must happen on the UI thread, so the
                                        // result is posted back there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != mAnimatedScrollListener) {
                                                    // With a loaded feed, the animation listener
                                                    // receives the thumbnail's final size and prepares
                                                    // the stripe for its scroll animation.
                                                    mAnimatedScrollListener.setTransitionSizePoints(finalW, finalH);
                                                    mAnimatedScrollListener.reduceStripeSizeToPrepareForAnimation();
                                                } else {
                                                    // With a failed or empty feed, every scroll listener
                                                    // is removed from the list, including the parallax
                                                    // one.
                                                    mArticleListRecyclerView.clearOnScrollListeners();
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }).get(); //always on the end

        // The dark background fades at the same time as the thumbnail animates. A missing
        // background view is only logged.
        newsPaperObjectAnimator.start();
        View v = findViewById(R.id.dark_background);
        Animation faidOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_anim);
        if (null != v) {
            v.startAnimation(faidOutAnimation);
        } else {
            L.e(TAG, "layout to fade out is missing");
        }
    }

    private void openShatapScreenIfNeeded() {
        // Requires both a finished opening animation and tutorial 0 already shown. The Shatap
        // response and the tutorial end each call this, and the later of the two actually opens
        // the screen.
        if (mIsAnimationFinished && SharedPrefsUtil.getInstance().isTutorialTypeShowed(this, 0)) {
            if (ShatapUtil.getInstance().getIsShatapActive()) {
                Intent intent = new Intent(getApplicationContext(), ShatapActivity.class);
                intent.putExtra("SHATAP_DETAILS", ShatapUtil.getInstance().getShatap());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.anim_stay);
            }
            // Recomputed whether or not a Shatap screen was started.
            mSideMenu.showOrHidePurchase();
        }
    }

    private void stopAnimation() {
        View v = findViewById(R.id.dark_background);
        // The fade is stopped and the dark background hidden at once. Cancelling the animator then
        // runs its end listener, which restores touches and sets mIsAnimationFinished.
        v.clearAnimation();
        v.setVisibility(View.GONE);
        if (newsPaperObjectAnimator != null) {
            Log.i("check", "stopAnimation");
            newsPaperObjectAnimator.cancel();
        }
    }

    /**
     * Location updates are only logged.
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Locations delivered by the single-update requests only reach this log call and are never
        // stored.
        L.methodFlow(TAG, "onLocationChanged()");
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void saveLocationParams() {
        // Latitude and longitude are stored with the fix's elapsed-realtime nanoseconds, a time
        // since device boot rather than a wall-clock time.
        SharedPreferenceWrapper.save("lat", mLocation.getLatitude());
        SharedPreferenceWrapper.save("lng", mLocation.getLongitude());
        SharedPreferenceWrapper.save("time", mLocation.getElapsedRealtimeNanos());
    }

    @Override
    public void pageChanged(String page) {
        try {
            // The page string is used as an index into mLoadedArticles. A non-numeric value, an
            // index out of range or a feed that is not loaded throws, and the catch leaves
            // currentArticle unchanged.
            int index = Integer.parseInt(page);
            currentArticle = mLoadedArticles.get(index);
        } catch (Exception e) {
        }
        // The last-page screen is tracked each time a page change leaves the final article
        // visible.
        if (isLastArticle())
            TrackerUtil.getInstance().sendScreen(this, "/Feed/LastPage/");
    }
}
