/*
 * Gives users two ways to reach support: an email form whose address is checked before a mail app
 * is picked through a chooser, and a call button that dials support once READ_PHONE_STATE is
 * granted. Clicks on the back, send and call views all go to the one onClick switch. On Android M
 * and later a missing permission leads to a request, and onRequestPermissionsResult repeats the
 * permission and DeviceUtil.canMakeCalls checks before dialling. Any result from the launched
 * chooser closes the screen.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.contact_us;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.ui.base_screen.BaseActivity;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.PermissionsUtil;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TextFormatUtil;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

    // Layout widgets
    @BindView(R.id.activity_contact_screen_exit)
    protected ImageView mBackBtn;
    @BindView(R.id.activity_contact_send)
    protected TextView mSend;
    @BindView(R.id.activity_contact_name)
    protected EditText mName;
    @BindView(R.id.activity_contact_mail)
    protected EditText mMail;
    @BindView(R.id.activity_contact_content)
    protected EditText mContent;
    @BindView(R.id.activity_contact_call)
    protected View mServiceCallBtn;
    @BindView(R.id.make_call_container)
    protected LinearLayout mMakeCallContainer;

    // Override methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        // Must run after setContentView, since the binding looks the annotated views up in the
        // window just inflated, and the listener calls below need those fields set.
        ButterKnife.bind(this);

        mBackBtn.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mServiceCallBtn.setOnClickListener(this);

        SharedPrefsUtil.getInstance().saveIsAnimationStatusUpd(this, true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_contact_screen_exit:
                // Hides the soft keyboard first, since one of the form's text fields may still
                // have focus when the screen closes.
                DeviceUtil.hideKeyboard(this);
                finish();
                break;
            case R.id.activity_contact_call:
                askPermissionIfNeededThenCall();
                break;
            case R.id.activity_contact_send:
                String mail = mMail.getText().toString();

                // An address that fails TextFormatUtil's mail check puts an error on the field and
                // returns early, so no intent is built; name and message are not checked and may
                // be empty.
                if (!TextFormatUtil.getInstance().isTextMail(mail)){

                    mMail.setError(getString(R.string.invalid_mail));
                    return;
                }

                Intent mailIntent = IntentUtil.getInstance().startSupportMailIntent(
                        this,
                        mName.getText().toString(),
                        mail,
                        mContent.getText().toString());

                // create intent
                Intent chooser = Intent.createChooser(mailIntent, getString(R.string.share_mail));

                // Request code 10 is passed, but onActivityResult ignores it and closes the screen
                // on any result, including a cancel.
                startActivityForResult(chooser, 10);

                break;
            default:
                break;
        }
    }

    /**
     * Callback received when an activity launched with startActivityForResult finishes.
     *
     * @param requestCode The integer request code originally supplied
     * @param resultCode  The integer result code returned by the child activity
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.i("ContactActivity onResult request " + requestCode + ", result " + resultCode);
        // Finishes whatever the request code or result code, so coming back from the chooser,
        // whether a mail was sent or not, leaves this screen.
        finish();
    }

    private void askPermissionIfNeededThenCall(){

        // Runtime permission checks exist only from Android M (API 23); below it the dial runs
        // directly, inside a try that only prints any exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // If permission granted - make call else ask permission first.
            boolean hasPermission = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED);

            if (hasPermission){
                // With permission granted, dialling happens only when DeviceUtil.canMakeCalls
                // returns 0; any other value does nothing and shows the user no message.
                if (DeviceUtil.canMakeCalls(this) == 0){
                    IntentUtil.getInstance().dialToSupport(this);
                }
            } else {
                askPermission();
            }

        } else {
            try {
                IntentUtil.getInstance().dialToSupport(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(23)
    private void askPermission(){
        PermissionsUtil.requestPhoneState(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles only request code 200 on M and up, and rereads the permission with
        // checkSelfPermission instead of reading grantResults; a denial leaves the screen
        // unchanged.
        if (requestCode == 200 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            boolean hasPermission = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {

                if (DeviceUtil.canMakeCalls(this) == 0) {
                    IntentUtil.getInstance().dialToSupport(this);
                }
            }
        }
    }
}
