/*
 * Shows the outcome of a purchase: onCreateView reads screen and error codes from the argument
 * bundle, inflates one success or failure layout into mRoot, and wires its views with this
 * fragment as their click listener. Failure screens let the user retry activation by mail or phone
 * through PurchaseCallsManager or reach support, and the form is disabled while a call runs. The
 * success screen can collect a sync mail and then start the recurring purchase with the stored
 * token. Closing goes through closeButtonPressed, which may first show a warning dialog, and ends
 * in removeFragment, which hands removal to the ArticleBlockerFragmentManager of the host
 * activity.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.PurchaseCallsManager;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleBlockerFragmentManager;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.general.PhoneView;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TextFormatUtil;
import com.ralvania.android.utils.TrackerUtil;

/**
 * This fragment is responsible to show the result of purchase flow result.
 * Success or errors.
 */
public class ResultFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag for the L.e and L.w calls in this fragment.
     */
    private final String TAG = ResultFragment.class.getSimpleName();

    /**
     * Read from SCREEN_TYPE; when the error type falls to the default branch it picks the failure
     * layout, and on the success screen it picks the plain or composite flow.
     */
    private int mScreenType = 0;
    /**
     * Read from ERROR_TYPE and used as the main switch key; only the value 0 turns on the mail
     * sync features of the success screen (see showAddMailForSuccessScreen).
     */
    private int mErrorType = 0;
    /**
     * Passed unchanged to ArticleBlockerFragmentManager.removeFragment when the fragment closes; 0
     * when the argument is absent.
     */
    private int mFragmentMode = 0;
    /**
     * Set to true only in initSuccessSubViews; closeButtonPressed checks it before it may show the
     * warning dialog.
     */
    private boolean mPurchaseSuccessful;
    /**
     * Purchase token from TOKEN_KEY, possibly null; when it is null, choosing to continue without
     * a mail makes no purchase call.
     */
    private String mToken;
    /**
     * Passed with the token to subscribeDigitalRecurringPurchase; null when the argument is
     * missing.
     */
    private String mRecurringPurchaseType;

    private EditText mEmailActivationEditText;
    private PhoneView mPhoneActivationEditText;

    private RelativeLayout mEmailAddedLayout;
    private RelativeLayout mTryAgainContainer;
    private RelativeLayout mAddEmailLayout;
    private TextView mSyncEmailEnterButton;
    private TextView mAddedEmailPreview;
    private ImageView mTitleCloseButton;
    private EditText mSyncEmailEditText;
    /**
     * Built on the first createWarningDialog call and reused after that, so its button listeners
     * are set only once.
     */
    private AlertDialog mAlertDialog;
    /**
     * Bound only by the phone and mail error views; enableView reads it, so enableView must run
     * only after one of those init methods.
     */
    private ProgressBar progressBar;
    private ViewGroup mainLayout;

    /**
     * Root of the layout that onCreateView inflated; it stays null when no case matches, and then
     * the fragment returns no view and the close button is never wired.
     */
    private View mRoot;

    /**
     * Reads the arguments, inflates at most one layout through a set...Screen method, then wires
     * the close button; each set method assigns mRoot before its init helpers run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Check if arguments were set to this fragment
        Bundle args = getArguments();

        // Without a bundle the method logs and returns null before any view work, so every field
        // keeps its default.
        if (args != null) {
            // Extract arguments from bundle
            mScreenType = args.getInt("SCREEN_TYPE");
            // getInt returns 0 for a missing key, so a bundle without SCREEN_TYPE and ERROR_TYPE
            // is treated as error 0 and shows the success screen.
            mErrorType = args.getInt("ERROR_TYPE");
            mFragmentMode = args.getInt("fragmentMode", 0);
            mToken = args.getString("TOKEN_KEY", null);
            mRecurringPurchaseType = args.getString("RECURRING_SUBSCRIPTION_TYPE", null);
        } else {
            // No arguments set
            L.e(TAG, "No required arguments set");
            return null;
        }

        // Check fragment screen type
        switch (mErrorType) {
            // Error types 0 and 10 both show the success screen and report to analytics, but only
            // 0 later enables the mail sync button and the close warning.
            case 0:
            case 10:
                setActivationSuccessScreen(inflater, container);
                reportToAnalytics(true);
                break;
            // For 1 and 15 mRoot stays null, so onCreateView returns null and initCloseButton does
            // nothing.
            case 1:
            case 15:
                // No screen is inflated for these types
                break;
            case 7:
                setUnknownErrorFailScreen(inflater, container);
                break;
            // Other error types are resolved by screen type first. For example, error 5 with
            // screen 101 shows the restore error, with 102 the mail error, and with any other
            // screen type the phone error.
            default:
                if (mScreenType == 101) {
                    setRestorationFailScreen(inflater, container);
                } else if (mScreenType == 102) {
                    setMailActivationFailScreen(inflater, container);
                } else {
                    switch (mErrorType) {
                        case 5:
                        case 3:
                        case 11:
                        case 9:
                        case 16:
                        case 4:
                            setPhoneActivationFailScreen(inflater, container);
                            break;
                        // A combination not matched here inflates nothing and leaves mRoot null.
                        default:
                            L.e(TAG, "No correct configuration for fragment");
                            break;
                    }
                }
                break;
        }

        // Must run after inflation because it looks up the close button inside mRoot.
        initCloseButton();

        return mRoot;
    }

    /**
     * The flag only picks the True or False suffix of the screen name; the single call in
     * onCreateView passes true.
     */
    private void reportToAnalytics(boolean b) {
        TrackerUtil.getInstance().sendScreen(getContext(), "/Purchase/Thanks-For-Purchase/$Plan_Selected$&AutoRenew= " + (b ? "True" : "False"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DeviceUtil.hideKeyboard(getActivity());
    }

    private void setInternalErrorFailScreen(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.purchase_fragment_internal_error, container, false);
    }

    /**
     * mRoot must be set before initPhoneErrorView, which looks up every view inside it.
     */
    private void setPhoneActivationFailScreen(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.purchase_fragment_phone_error, container, false);
        initPhoneErrorView();
    }

    private void setMailActivationFailScreen(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.purchase_fragment_mail_error, container, false);
        initMailErrorView();
    }

    /**
     * Passing true hides the phone support option, so this screen offers only mail support.
     */
    private void setRestorationFailScreen(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.purchase_fragment_restore_error, container, false);
        initSendSupportBtns(true);
    }

    /**
     * Besides inflating the layout, it sends the email registration screen view and binds the mail
     * sync views.
     */
    private void setActivationSuccessScreen(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.purchase_fragment_success, container, false);

        TrackerUtil.getInstance().sendScreen(getActivity(), "/Purchase/Email-Registration");

        initSuccessSubViews();
    }

    /**
     * Reuses the internal error layout and replaces its message with the unknown error string.
     */
    private void setUnknownErrorFailScreen(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.purchase_fragment_internal_error, container, false);
        TextView msgView = (TextView) mRoot.findViewById(R.id.result_activity_account_digital_message);
        msgView.setText(R.string.digital_purchase_unknown_error);
    }

    private void initCloseButton() {
        // Set click listeners
        if (mRoot != null) {
            // The inflated layouts are expected to contain this view; the lookup happens only when
            // some layout was inflated.
            mTitleCloseButton = (ImageView) mRoot.findViewById(R.id.title_close_button);
            mTitleCloseButton.setOnClickListener(this);
        }
    }

    /**
     * Handle phone error layout
     */
    private void initPhoneErrorView() {

        mPhoneActivationEditText = (PhoneView) mRoot.findViewById(R.id.result_fragment_phone_error_phone);
        mTryAgainContainer = (RelativeLayout) mRoot.findViewById(R.id.try_again_container);
        View btn = mRoot.findViewById(R.id.result_fragment_account_phone_enter);
        TextView errMsgView = (TextView) mRoot.findViewById(R.id.result_activity_account_phone_message);

        // Set on click listener
        btn.setOnClickListener(this);
        // Picks the message by error type; types 5 and 9 keep the text from the layout. For 3 the
        // try-again container is hidden, which leaves only the support options.
        switch (mErrorType) {
            case 3:
                errMsgView.setText(getActivity().getResources().getString(R.string.account_phone_many_devices_error));
                mTryAgainContainer.setVisibility(View.GONE);
                break;
            case 11:
            case 16:
                errMsgView.setText(getActivity().getResources().getString(R.string.account_ynet_phone_message_error));
                break;
            case 4:
                errMsgView.setText(getActivity().getResources().getString(R.string.invalid_phone));
                break;
        }
        // Kept in fields so enableView can show the spinner and dim the form while the activation
        // call runs.
        progressBar = (ProgressBar) mRoot.findViewById(R.id.progressBar);
        mainLayout = (ViewGroup) mRoot.findViewById(R.id.main_layout);

        // Set click listeners on send mail and call support.
        initSendSupportBtns(false);
    }

    /**
     * Disabled means 30% opacity with input blocked; enabled restores full opacity. The progress
     * bar is visible exactly when the view is disabled.
     */
    private void enableView(View viewToChangeState, boolean enable) {

        viewToChangeState.setAlpha(enable ? 1.0F : (float) 0.3);
        viewToChangeState.setEnabled(enable);
        viewToChangeState.setClickable(enable);
        viewToChangeState.setFocusableInTouchMode(enable);

        progressBar.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /*
     * Handle mail error layout
     */
    private void initMailErrorView() {

        mEmailActivationEditText = (EditText) mRoot.findViewById(R.id.result_fragment_mail_error_mail);
        mTryAgainContainer = (RelativeLayout) mRoot.findViewById(R.id.try_again_container);
        View btn = mRoot.findViewById(R.id.result_fragment_account_digital_enter);
        TextView errMsgView = (TextView) mRoot.findViewById(R.id.result_activity_account_digital_message);

        // Set on click listener
        btn.setOnClickListener(this);

        // Only error type 3 changes the message and hides the try-again container; every other
        // type keeps the layout's text.
        if (mErrorType == 3) {
            errMsgView.setText(getActivity().getResources().getString(R.string.account_mail_many_devices_error));
            mTryAgainContainer.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) mRoot.findViewById(R.id.progressBar);
        mainLayout = (ViewGroup) mRoot.findViewById(R.id.main_layout);

        // Set click listeners on send mail and call support.
        initSendSupportBtns(true);
    }

    /**
     * Init the two support views.
     * Mail and phone call buttons.
     *
     * @param isVertical - true to hide the phone button. Otherwise both buttons are clickable.
     */
    private void initSendSupportBtns(boolean isVertical) {
        // The mail option gets a listener in both cases; the phone option gets one only when it
        // stays visible.
        View mailLayout = mRoot.findViewById(R.id.layout_contact_us_support_mail);
        View phoneLayout = mRoot.findViewById(R.id.layout_contact_us_support_phone);

        mailLayout.setOnClickListener(this);

        if (isVertical) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setOnClickListener(this);
        }
    }

    /**
     * Set stuff on screen related to success screen
     */
    private void initSuccessSubViews() {

        // Marks a completed purchase so that closing may first ask about the sync mail.
        mPurchaseSuccessful = true;

        mAddEmailLayout = (RelativeLayout) mRoot.findViewById(R.id.add_email_layout);
        mEmailAddedLayout = (RelativeLayout) mRoot.findViewById(R.id.email_added_layout);

        // Views for syncing a mail with the purchase
        mSyncEmailEditText = (EditText) mRoot.findViewById(R.id.sync_email_edit_text);
        mAddedEmailPreview = (TextView) mRoot.findViewById(R.id.added_email_preview);
        mSyncEmailEnterButton = (TextView) mRoot.findViewById(R.id.sync_email_enter_button);
        TextView syncMailTextView = (TextView) mRoot.findViewById(R.id.success_fragment_account_sync_mail);
        TextView syncFAQTextView = (TextView) mRoot.findViewById(R.id.success_fragment_account_sync_faq);

        // Screen types 101 to 103 mark a plain flow and hide the add-mail area; 104 and 105 mark a
        // composite flow and offer mail entry. Any other screen type leaves the layout as
        // inflated.
        switch (mScreenType) {
            case 103:
            case 102:
            case 101:
                // Set that the pop up will continue to next pop up
                if (getArticleBlockerFragmentManager() != null) {
                    getArticleBlockerFragmentManager().setIsPlainSuccessFlow(true);
                }
                // Hide add mail layout. To remove space
                hideAddMailLayout();
                break;
            case 105:
            case 104:
                // Set that the pop up will continue to next pop up
                if (getArticleBlockerFragmentManager() != null) {
                    getArticleBlockerFragmentManager().setIsCompositeSuccessFlow(true);
                }
                // Show the purchase success title
                TextView exampleAccountNameView = (TextView) mRoot.findViewById(R.id.account_upd);
                exampleAccountNameView.setText(R.string.shop_successfull);

                // If the mail was already set, do not show enter button
                String mail = SharedPrefsUtil.getInstance().getSyncMail(getActivity());
                // Example: with a saved mail, the sync text gains a new line holding that mail and
                // the FAQ switches to the synced text, and the entry field and button are hidden
                // without getting a listener.
                if (!TextUtils.isEmpty(mail)) {
                    // Add mail to faq
                    String mailSubFaq = syncMailTextView.getText().toString();
                    syncMailTextView.setText(mailSubFaq + "\n" + mail);
                    syncMailTextView.setVisibility(View.VISIBLE);

                    syncFAQTextView.setText(getActivity().getResources().getString(R.string.synced_faq));

                    mSyncEmailEditText.setVisibility(View.GONE);
                    mSyncEmailEnterButton.setVisibility(View.GONE);
                } else {
                    // Only here does the sync enter button get this fragment as its listener.
                    mSyncEmailEnterButton.setOnClickListener(this);
                }
                break;
        }

        // Hide mini keyboard in case it is visible
        DeviceUtil.hideKeyboard(getActivity());
    }

    /**
     * Returns the manager of one of the three known host activities, or null for any other host or
     * when detached, because a null activity fails every instanceof check.
     */
    private ArticleBlockerFragmentManager getArticleBlockerFragmentManager() {
        if (getActivity() instanceof ArticleViewerActivity) {
            return ((ArticleViewerActivity) getActivity()).getArticleBlockerFragmentManager();
        } else if (getActivity() instanceof NewspaperActivityOnline) {
            return ((NewspaperActivityOnline) getActivity()).getArticleBlockerFragmentManager();
        } else if (getActivity() instanceof FreeArticlesActivity) {
            return ((FreeArticlesActivity) getActivity()).getArticleBlockerFragmentManager();
        } else {
            return null;
        }
    }


    /**
     * Delegate the close of itself to its parent
     */
    private void removeFragment() {
        // Whether either success flow was flagged decides, after removal, if the newspaper host
        // shows its tutorials.
        boolean isSuccessfulPurchase = getArticleBlockerFragmentManager().isPlainSuccessFlow()
                || getArticleBlockerFragmentManager().isCompositeSuccessFlow();
        // mFragmentMode tells the manager which fragment slot to remove.
        getArticleBlockerFragmentManager().removeFragment(mFragmentMode);
        // Only the online newspaper host gets its side menu shown again and, after a successful
        // flow, its tutorials.
        if (getActivity() instanceof NewspaperActivityOnline) {
            ((NewspaperActivityOnline) getActivity()).setVisibilityToSideMenu(true);
            if (isSuccessfulPurchase) {
                ((NewspaperActivityOnline) getActivity()).showTutorialsIfNeeded();
            }
        }
    }

    private void hideAddMailLayout() {
        mAddEmailLayout.setVisibility(View.GONE);
    }

    /**
     * Every listener this fragment registers, including the warning dialog buttons, arrives here
     * and is routed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_close_button:
                closeButtonPressed();
                break;
            // Continue in the warning dialog: with a token, the purchase starts with a null mail.
            // The keyboard is then hidden and the fragment closes.
            case R.id.view_exit_warning_continue:
                if (null != mAlertDialog) {
                    mAlertDialog.dismiss();

                    /* The user clicked that he doesn't want to sync his mail.
                     * It is time to make a purchase
                     */
                    if (mToken != null) {
                        L.w(TAG, "making purchase without mail");
                        // Make the purchase and close the fragment.
                        PurchaseCallsManager.subscribeDigitalRecurringPurchase(getActivity(),
                                mToken,
                                mRecurringPurchaseType,
                                null,
                                getArticleBlockerFragmentManager());
                    }
                }

                // Hide keyboard and clear focus from edit text
                DeviceUtil.hideKeyboard(getActivity());

                if (mSyncEmailEditText != null) {
                    mSyncEmailEditText.clearFocus();
                }
                removeFragment();
                break;
            // Return only dismisses the dialog and leaves the fragment open for mail entry.
            case R.id.view_exit_warning_return:
                if (null != mAlertDialog) {
                    mAlertDialog.dismiss();
                }
                break;
            // Mail retry: a valid address dims the form, shows the spinner and sends the
            // activation call; an invalid one shows an inline error and leaves the form enabled.
            case R.id.result_fragment_account_digital_enter:
                String emailStr = mEmailActivationEditText.getText().toString();

                if (TextFormatUtil.getInstance().isTextMail(emailStr)) {
                    DeviceUtil.hideKeyboard(getActivity());
                    enableView(mainLayout, false);
                    PurchaseCallsManager.mailActivationServerCall(getActivity(), emailStr, getArticleBlockerFragmentManager(), -1);
                } else {
                    mEmailActivationEditText.setError(getString(R.string.invalid_mail));
                }
                break;
            case R.id.result_fragment_account_phone_enter:
                // setPhoneViewValidation decides whether the number is valid; when it fails,
                // nothing else happens here.
                if (TextFormatUtil.setPhoneViewValidation(mPhoneActivationEditText)) {
                    DeviceUtil.hideKeyboard(getActivity());
                    enableView(mainLayout, false);
                    // The last argument is false only for error type 11 and true for the other
                    // phone error types.
                    PurchaseCallsManager.phoneActivationServerCall(getActivity(), mPhoneActivationEditText.getFullNumber(), getArticleBlockerFragmentManager(), -1, (mErrorType != 11));
                }
                break;
            case R.id.layout_contact_us_support_mail:
                // Opens a mail intent to support, the same call that
                // SupportContactManager.contactSupportByMail makes.
                startActivity(IntentUtil.getInstance().startSupportMailIntent(getActivity(), null, null, null));
                break;
            case R.id.layout_contact_us_support_phone:
                // Dials support directly or first requests the phone state permission, depending
                // on API level and granted permission.
                SupportContactManager.askPermissionIfNeededThenCall(getActivity());
                break;
            case R.id.sync_email_enter_button:

                // Check if this feature is allowed to use
                if (!showAddMailForSuccessScreen()) {
                    break;
                }

                // The text is not trimmed, so a field holding only spaces is not empty here and
                // fails the mail check instead.
                String emailStrToSend = mSyncEmailEditText.getText().toString();

                // An empty field asks the user whether to continue without a mail
                if (emailStrToSend.length() == 0) {
                    createWarningDialog();
                } else if (TextFormatUtil.getInstance().isTextMail(emailStrToSend)) {
                    // Hide keyboard and clear focus from edit text
                    DeviceUtil.hideKeyboard(getActivity());
                    if (mSyncEmailEditText != null) {
                        mSyncEmailEditText.clearFocus();
                    }

                    // Swaps the entry area for a preview of the address, then starts the purchase
                    // with that mail.
                    hideAddMailLayout();
                    mEmailAddedLayout.setVisibility(View.VISIBLE);
                    mAddedEmailPreview.setText(emailStrToSend);

                    mSyncEmailEditText.setVisibility(View.GONE);
                    mSyncEmailEnterButton.setVisibility(View.GONE);

                    // Make the purchase
                    PurchaseCallsManager.subscribeDigitalRecurringPurchase(getActivity(),
                            mToken,
                            mRecurringPurchaseType,
                            emailStrToSend,
                            getArticleBlockerFragmentManager());
                } else {
                    mSyncEmailEditText.setError(getString(R.string.invalid_mail));
                }
                break;
        }
    }

    // Ask about adding a mail only after a successful purchase.
    public void closeButtonPressed() {
        // With error type 10 the success flag is set but this check fails, so the fragment closes
        // without the warning.
        if (mPurchaseSuccessful && showAddMailForSuccessScreen()) {
            onExitClicked();
        } else {
            removeFragment();
        }
    }

    /**
     * The warning appears only when no sync mail is saved and the entry field is still visible.
     * Example: after a mail is sent, the add-mail layout is gone, so the fragment closes directly.
     */
    public void onExitClicked() {

        if (isSyncMailEmpty() &&
                isSyncFieldVisible()) {

            createWarningDialog();
        } else {
            removeFragment();
        }
    }

    /**
     * True only for error type 0; it gates both the sync button and the close warning.
     */
    private boolean showAddMailForSuccessScreen() {
        return mErrorType == 0;
    }

    private void createWarningDialog() {
        // Hide keyboard
        DeviceUtil.hideKeyboard(getActivity());

        // Not cancelable, so the dialog is left only through its continue or return button, both
        // handled in onClick.
        if (null == mAlertDialog) {
            View rootView = getActivity().getLayoutInflater().inflate(R.layout.view_exit_warning, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setView(rootView).setCancelable(false);
            mAlertDialog = alertDialogBuilder.create();
            // Set click listeners for buttons.
            View continueBtn = rootView.findViewById(R.id.view_exit_warning_continue);
            View returnBtn = rootView.findViewById(R.id.view_exit_warning_return);

            continueBtn.setOnClickListener(this);
            returnBtn.setOnClickListener(this);
        }
        mAlertDialog.show();
    }

    /**
     * Reads the saved sync mail; null and empty both count as empty.
     */
    public boolean isSyncMailEmpty() {
        return TextUtils.isEmpty(SharedPrefsUtil.getInstance().getSyncMail(getActivity()));
    }

    public boolean isSyncFieldVisible() {

        // A hidden fragment container means the field cannot be seen, whatever its own visibility.
        if (getArticleBlockerFragmentManager().getFragmentContainer().getVisibility() != View.VISIBLE) {
            return false;
        } else if (mAddEmailLayout != null) {
            return mAddEmailLayout.getVisibility() == View.VISIBLE;
        } else {
            return mSyncEmailEditText != null && mSyncEmailEditText.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Callback that passes the permission result for the phone state request
     *
     * @param requestCode  - The request which permission was asked
     * @param permissions  - List of permissions asked
     * @param grantResults - List of permissions results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled, and the permission is checked again instead of reading
        // grantResults.
        switch (requestCode) {
            case 200: {
                // Below API 23 nothing happens, because checkSelfPermission needs API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean permissionGiven =
                            getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

                    if (permissionGiven) {
                        // Dials only when canMakeCalls returns 0; any other value shows the
                        // no-calls message.
                        if (DeviceUtil.canMakeCalls(getActivity()) == 0) {
                            IntentUtil.getInstance().dialToSupport(getActivity());
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_calls_device), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.please_approve_calls), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
