/*
 * Side drawer view that inflates the side_menu layout, binds its views with ButterKnife, and
 * restores switch and font-scale state from SharedPrefsUtil. Each menu click closes the drawer and
 * hands a Runnable to the ISideMenu listener, which decides when it runs. The Runnable either
 * starts an activity or calls a method on the hosting activity, chosen by the concrete type of
 * mContext. Switch changes and font-size moves are saved back to preferences and reported through
 * TrackerUtil. A listener must be set through setSideMenuListener for any menu action to take
 * effect.
 */
package com.ralvania.android.ui.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.receiver.fcm.TokenRegistration;
import com.ralvania.android.ui.custom_views.FontSizeSeekBar;
import com.ralvania.android.ui.custom_views.VersionTextView;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.interfaces.ISideMenu;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.ConditionsActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.PrivacyActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.contact_us.ContactActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.help_screen.HelpGuideActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.saved_articles.SavedArticlesActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;

/**
 * Side menu with navigation items, notification and ticker switches
 * and the font size seek bar.
 */
public class SideMenuView extends FrameLayout implements
        CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.menu_item_mivzakim_title)
    protected View mivzakimTextView;

    @BindView(R.id.menu_item_warning_title)
    protected View itemWarningTextView;

    @BindView(R.id.side_menu_item_header2_version)
    protected VersionTextView mVTVVersionView;

    /**
     * Its progress is the stored font scale: setupSeekBar reads it in, and every later change
     * saves it back.
     */
    @BindView(R.id.menu_item_fontSize_seekBar)
    protected FontSizeSeekBar mFontSeekBar;

    /**
     * The two letter indicators get their sizes swapped in setupSeekBar, depending on
     * FontSizeSeekBar.isReversed.
     */
    @BindView(R.id.letter_size_indicator_left)
    protected TextView mLetterSizeIndicatorLeft;

    @BindView(R.id.letter_size_indicator_right)
    protected TextView mLetterSizeIndicatorRight;

    @BindView(R.id.yit_imageview)
    protected ImageView yitImageView;


    /**
     * showOrHidePurchase hides the purchase and promotion-code items together while subscription
     * time remains.
     */
    @BindView(R.id.menu_item_fullNewspaper)
    protected View mPurchaseBtn;

    @BindView(R.id.menu_item_promcode)
    protected View mPromotionCodeBtn;

    /**
     * Both switches report to this view's onCheckedChanged, which dispatches on the switch id.
     */
    @BindView(R.id.menu_item_mivzakim_updatesSwitch)
    protected Switch mSwitchTickerSave;

    @BindView(R.id.menu_item_warning_updatesSwitch)
    protected Switch mSwitchWarning;

    @BindView(R.id.menu_item_remote_logging_indicator)
    protected TextView  mRemoteLoggingIndicator;

    /**
     * Host context. Its concrete activity type decides which action each menu item performs.
     */
    private Context mContext;
    private ISideMenu mSideMenuListener;
    /**
     * Set only when the context is a NewspaperActivityAbstract, which is then cast to this
     * interface. Otherwise it stays null and the ticker callback is skipped.
     */
    private IFlashTickerVisibilityCallback mFlashTickerVisibilityCallback;
    /**
     * Progress at the start of a seek-bar drag, compared with the final progress to report A+ or
     * A-.
     */
    private int mStartProgress;
    private final String TAG = "SideMenuView";

    /**
     * Implemented by the hosting newspaper activity, which is told to show or hide the flash
     * ticker when the ticker switch changes.
     */
    public interface IFlashTickerVisibilityCallback{
        void onFlashTickerVisibilityChanged(boolean createFlash);
    }

    /**
     * Without a listener, closeMenuInListener and sendActionToActivity do nothing, so no menu item
     * has any effect.
     */
    public void setSideMenuListener(ISideMenu sideMenuListener) {
        mSideMenuListener = sideMenuListener;
    }

    //////////////////////-----------------CONSTRUCTORS-----------------//////////////////////
    //////////////////////----------------------------------------------//////////////////////

    public SideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Marked for LOLLIPOP because that is the API level where the four-argument FrameLayout
     * constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SideMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    //////////////////////-----------------METHODS-----------------//////////////////////
    //////////////////////----------------------------------------//////////////////////

    private void init(Context context) {

        // In the layout editor nothing is inflated, bound or read from preferences, so the bound
        // fields stay null.
        if (isInEditMode()) {
            return;
        }
        mContext = context;

        if (mContext instanceof NewspaperActivityAbstract) {
            mFlashTickerVisibilityCallback = (IFlashTickerVisibilityCallback) mContext;
        }

        // Inflation must come before ButterKnife.bind, and binding must come before the setup
        // calls below, because they read the bound fields.
        View view = inflate(mContext, R.layout.side_menu, this);
        //bind all the view with butter knife
        ButterKnife.bind(this);

        //setup the menu above
        setupMenuItems();
        //setup the switches warning and mivzakim
        setupSwitches(view);
        //setup the seek bars
        setupSeekBar();

        // Consumes every touch that reaches the menu container, so it does not pass to the content
        // behind the drawer.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        yitImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the logo's web page through IntentUtil with an ACTION_VIEW intent.
                IntentUtil.getInstance().startIntent(mContext, Intent.ACTION_VIEW, Uri.parse("https://www.yit.co.il/"));
            }
        });

        // A long press on the warning title copies the stored push token to the clipboard. It then
        // toasts two lines, for example "Token register" followed by "Push not allow", built from
        // the token-sent flag and the saved notification switch state.
        itemWarningTextView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isTokenSent;
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", SharedPrefsUtil.getInstance().getToken(getContext()));
                clipboard.setPrimaryClip(clip);
                isTokenSent = SharedPrefsUtil.getInstance().getFcmTokenSendStatus(getContext());
                boolean conditionsBoolean = SharedPrefsUtil.getInstance().getCurrentNotificationSwitchState(getContext());

                String message = isTokenSent ? "Token register" : "Token not register";
                message += "\n";
                message += conditionsBoolean ? "Push Allow" : "Push not allow";

                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

    }

    /**
     * set all relevant menu items.
     */
    public void setupMenuItems() {
        showOrHidePurchase();
    }

    /**
     * show or hide the paid service in the side menu
     * according to whether the user has subscription time left
     */
    public void showOrHidePurchase() {
        L.d(TAG, "calling showOrHidePurchase of side menu");
        boolean isSubscriptionAvailable = UserAccountHelper.isUserHasTimeLeftForSubscription(mContext);
        // If init returned early in edit mode, the buttons are unbound and their visibility is
        // left unchanged.
        if (mPurchaseBtn != null && mPromotionCodeBtn != null) {
            if (isSubscriptionAvailable) {
                mPurchaseBtn.setVisibility(View.GONE);
                mPromotionCodeBtn.setVisibility(View.GONE);
            } else {
                mPurchaseBtn.setVisibility(View.VISIBLE);
                mPromotionCodeBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both helpers restore the saved switch state from SharedPrefsUtil and then register this view
     * as the switch listener.
     */
    private void setupSwitches(View view) {
        setupNotificationSwitch();
        setupTickerSwitch();
    }

    public void closeMenuInListener() {
        if (mSideMenuListener != null) {
            mSideMenuListener.closeMenu();
        }
    }

    /**
     * The Runnable is passed to the listener's runAction, and the listener decides when it runs.
     * With no listener it is dropped.
     */
    public void sendActionToActivity(Runnable runnable) {
        if (mSideMenuListener != null) {
            mSideMenuListener.runAction(runnable);
        }
    }

    /**
     * depend on the user id of the view chosen
     * method will close the drawer
     * and open the desired activity
     * this method works in tandem with the side_menu.xml
     *
     * @param view the clicked menu item
     */
    @OnClick({
            R.id.menu_item_help,
            R.id.menu_item_condition,
            R.id.menu_item_contact,
            R.id.menu_item_saved_articles,
            R.id.menu_item_privacy,
            R.id.menu_item_saved_papers,
            R.id.menu_item_fullNewspaper,
            R.id.menu_item_promcode,
            R.id.menu_item_account_manage
    })
    public void click(View view) {
        // Cases that return handle their action completely; the others only pick an activity class
        // for the code after the switch. The default branch handles menu_item_fullNewspaper,
        // menu_item_account_manage and any id without its own case, all of which go to the
        // purchase flow.
        Class<?> baseActivity = null;

        switch (view.getId()) {

            case R.id.menu_item_condition:
                TrackerUtil.getInstance().sendScreen(mContext, "/Terms/");
                baseActivity = ConditionsActivity.class;
                break;

            case R.id.menu_item_contact:
                TrackerUtil.getInstance().sendScreen(mContext, "/Contact-Us/");
                baseActivity = ContactActivity.class;
                break;

            case R.id.menu_item_help:
                TrackerUtil.getInstance().sendScreen(mContext, "/Help/");
                baseActivity = HelpGuideActivity.class;
                break;

            case R.id.menu_item_privacy:
                closeMenuInListener();
                TrackerUtil.getInstance().sendScreen(mContext, "/Privacy/");
                baseActivity = PrivacyActivity.class;
                break;

            case R.id.menu_item_saved_articles:
                TrackerUtil.getInstance().sendScreen(mContext, "/Saved-Articles/");
                baseActivity = SavedArticlesActivity.class;
                break;

            case R.id.menu_item_saved_papers:
                TrackerUtil.getInstance().sendScreen(mContext, "/Saved-Papers/");
                // Saved papers is marked with NewspaperActivityAbstract.class and handled after
                // the switch instead of being launched directly.
                baseActivity = NewspaperActivityAbstract.class;
                break;

            case R.id.menu_item_promcode:
                closeMenuInListener();
                goToPromotionScreen();
                return;

            case R.id.menu_item_fullNewspaper:
            case R.id.menu_item_account_manage:
            default:
                closeMenuInListener();
                goToPurchaseFragment();
                return;
        }
        if (baseActivity != null) {
            // Example: tapping saved papers while the host is a newspaper activity switches
            // fragments in place, while from any other host it starts NewspaperActivityOnline.
            // Every other chosen class goes to navigateToActivity.
            if (mContext instanceof NewspaperActivityAbstract && baseActivity.equals(NewspaperActivityAbstract.class)) {
                goToSavedPapersScreen(true);
                return;
            } else if (baseActivity.equals(NewspaperActivityAbstract.class)) {
                goToSavedPapersScreen(false);
                return;
            }
            navigateToActivity(baseActivity);
        }
    }

    /**
     * go to the promotion code screen
     */
    private void goToPromotionScreen() {
        // Stays null when the host is neither FreeArticlesActivity nor NewspaperActivityOnline,
        // and that null is still passed on to the listener.
        Runnable runnableToSendToActivity = null;
        if (mContext instanceof FreeArticlesActivity) {
            runnableToSendToActivity = new Runnable() {
                @Override
                public void run() {
                    ((FreeArticlesActivity) mContext).startPromotionFragment();
                }
            };
        }
        else  if (mContext instanceof NewspaperActivityOnline) {
            runnableToSendToActivity = new Runnable() {
                @Override
                public void run() {
                    ((NewspaperActivityOnline) mContext).startPromotionFragment();
                }
            };
        }

        sendActionToActivity(runnableToSendToActivity);
    }

    /**
     * this method opens the purchase fragment
     * depends on the according activity
     */
    private void goToPurchaseFragment() {
        // Dispatches on the host type in the same way as goToPromotionScreen, but a
        // NewspaperActivityOnline is asked through onPurchaseClick(1).
        Runnable runnableToSendToActivity = null;
        if (mContext instanceof FreeArticlesActivity) {
            runnableToSendToActivity = new Runnable() {
                @Override
                public void run() {
                    ((FreeArticlesActivity) mContext).startPurchaseFragment();
                }
            };
        }
        else  if (mContext instanceof NewspaperActivityOnline) {
            runnableToSendToActivity = new Runnable() {
                @Override
                public void run() {
                    ((NewspaperActivityOnline) mContext).onPurchaseClick(1);
                }
            };
        }
        sendActionToActivity(runnableToSendToActivity);
    }


    /**
     * manages all the logic when came to open the saved papers screen
     */
    private void goToSavedPapersScreen(final boolean isInsideNewspaper) {
        //close the menu
        closeMenuInListener();

        // Inside a newspaper, the "saved inside" flag is saved before switching to the saved-paper
        // fragment. From anywhere else, NewspaperActivityOnline is started with the "side" extra
        // set to true.
        Runnable runnableToSendToActivity = isInsideNewspaper ? new Runnable() {
            @Override
            public void run() {
                SharedPreferenceWrapper.save("saved inside", true);
                ((NewspaperActivityOnline) mContext).goToSavedPaperFragment();
            }
        } : new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("side", true);
                IntentUtil.getInstance().startIntent(intent, mContext, NewspaperActivityOnline.class);
            }
        };
        sendActionToActivity(runnableToSendToActivity);
    }

    /**
     * navigate to the right activity accordingly
     *
     * @param baseActivityClazz the activity to come after
     *                          the mContext object is the base screen came from
     */
    private void navigateToActivity(final Class<?> baseActivityClazz) {
        //close the menu
        closeMenuInListener();

        // The activity is started from mContext only when the listener runs this action, after the
        // close request above.
        sendActionToActivity(new Runnable() {
            @Override
            public void run() {
                IntentUtil.getInstance().startIntent(mContext, baseActivityClazz);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Dispatches on the id of the switch that fired; an id with no case is ignored.
        switch (compoundButton.getId()) {
            case R.id.menu_item_mivzakim_updatesSwitch:
                if (mFlashTickerVisibilityCallback != null){
                    mFlashTickerVisibilityCallback.onFlashTickerVisibilityChanged(isChecked);
                }
                if (isChecked) {
                    TrackerUtil.getInstance().send(mContext, "Mivzakim", "Menu", "ON");
                } else {
                    TrackerUtil.getInstance().send(mContext, "Mivzakim", "Menu", "OFF");
                }
                L.i("SideMenuView clicked ticker visibility");
                // The cast assumes the Application is RalvaniaApp. The current activity may differ
                // from mContext, so both are updated.
                RalvaniaApp ralvaniaApp = (RalvaniaApp) mContext.getApplicationContext();
                // A null current activity fails the instanceof check, so only a
                // NewspaperActivityOnline is updated here.
                Activity currentActivity = ralvaniaApp.getCurrentActivity();
                if (currentActivity instanceof NewspaperActivityOnline) {
                    ((NewspaperActivityOnline) currentActivity).setFlashTickerVisibility(isChecked);
                    L.d(TAG, "SideMenuView clicked ticker visibility from NewspaperActivityOnline");
                }
                // The new state is saved after the visible ticker has been updated, and
                // setupTickerSwitch reads it back the next time the menu is built.
                SharedPrefsUtil.getInstance().saveTickerShowStatus(mContext, isChecked);
                break;

            case R.id.menu_item_warning_updatesSwitch:
                L.i("SideMenuView clicked warnings");
                if (isChecked) {
                    TrackerUtil.getInstance().send(mContext, "Notifications", "Menu", "ON");
                } else {
                    TrackerUtil.getInstance().send(mContext, "Notifications", "Menu", "OFF");
                }
                WarningSwitchStateChanged(isChecked);
                break;
            case R.id.menu_item_serverType_switch:
                L.i("SideMenuView clicked serverType");
                // Only the preference is saved; nothing else in this view reacts to the
                // server-type switch.
                SharedPrefsUtil.getInstance().saveServerTypeSwitchStatus(mContext, isChecked);
                break;
        }
    }

    /**
     * Turning notifications off only saves the state. Turning them on also registers the stored
     * push token through TokenRegistration.
     */
    private void WarningSwitchStateChanged(boolean isChecked) {
        SharedPrefsUtil.getInstance().saveNotificationSwitchState(mContext, isChecked);
        if (isChecked) {
            //send the user push token id to server in order to register him as a push subscriber
            String token = SharedPrefsUtil.getInstance().getToken(getContext());
            TokenRegistration tokenRegistration = new TokenRegistration(token);
            tokenRegistration.register();
        }
    }

    private void setupNotificationSwitch() {

        final boolean currentSwitchStatus = SharedPrefsUtil.getInstance().getCurrentNotificationSwitchState(mContext);
        // The state is restored before the listener is attached, so this setChecked does not reach
        // onCheckedChanged and causes no tracking or token registration.
        mSwitchWarning.setChecked(currentSwitchStatus);
        mSwitchWarning.setOnCheckedChangeListener(this);
    }

    private void setupTickerSwitch(){
        boolean tickerSwitchState = SharedPrefsUtil.getInstance().getTickerShowStatus(mContext);
        // Same order as the warning switch: restoring the saved state fires no ticker callback or
        // tracking.
        mSwitchTickerSave.setChecked(tickerSwitchState);
        mSwitchTickerSave.setOnCheckedChangeListener(this);
    }

    /**
     * seek bar that allow to change the size of the text
     * according to the letter percentage scale calculating
     */
    private void setupSeekBar() {
        //set current seek bar progress
        final int percentSize = SharedPrefsUtil.getInstance().getCurrentFontScale(mContext);
        // Set before the change listener is attached, so restoring the stored scale is neither
        // saved again nor tracked.
        mFontSeekBar.setProgress(percentSize);
        // These layout-direction calls run only on KITKAT and later. The bar is first forced to
        // LTR, then switched to RTL only if isLayoutDirectionResolved reports true; otherwise it
        // stays LTR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            L.i("seek bar - seekbar layout direction=" + mFontSeekBar.getLayoutDirection() + " before setting layout direction to ltr. is layout direction resolved? " + mFontSeekBar.isLayoutDirectionResolved());

            mFontSeekBar.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            // verify that layout direction is resolved
            boolean isLayoutDirectionResolved = mFontSeekBar.isLayoutDirectionResolved();
            L.i("seek bar - seekbar layout direction resolved? " + isLayoutDirectionResolved);
            if (isLayoutDirectionResolved) {
                L.i("seek bar - seekbar layout is resolved. setting font seekbar layout direction to rtl ");
                mFontSeekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            }
        }
        //seek bar listener to change the text size depends on the A A letters
        mFontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // Example: a drag from 3 to 5 reports A+, while a drag from 5 to 3, or one with no
                // net change, reports A-.
                if (mStartProgress < seekbar.getProgress()) {
                    TrackerUtil.getInstance().send(mContext, "Font Size", "Menu", "A+");
                } else {
                    TrackerUtil.getInstance().send(mContext, "Font Size", "Menu", "A-");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                mStartProgress = seekbar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean changeFromUser) {
                L.i(TAG + " seekBar " + progress);

                // Every intermediate progress value is saved, not just the final one, and so is
                // any change that did not come from the user.
                SharedPrefsUtil.getInstance().saveCurrentFontScale(mContext, progress);

            }
        });
        //according to the current seek bar mode letter indicator get bigger
        //depends on the current layout state
        if (mFontSeekBar.isReversed()) {
            mLetterSizeIndicatorRight.setTextSize(28);
            mLetterSizeIndicatorLeft.setTextSize(18);
        } else {
            mLetterSizeIndicatorRight.setTextSize(18);
            mLetterSizeIndicatorLeft.setTextSize(28);
        }
    }
}
