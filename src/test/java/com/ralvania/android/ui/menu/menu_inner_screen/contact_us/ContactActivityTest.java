/*
 * Checks the contact screen reached from the feed menu. Its send button checks the mail address
 * first and only then starts a chooser around a support mail, and its call button asks for the
 * phone state permission, then dials only on a device that can call. openContact clears
 * host.outside() after arriving, so every count below includes only the intents this screen
 * starts, and each click is followed by host.step() so its handler's work has run before the
 * checks.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.contact_us;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ContactActivityTest {

    @Test
    public void aWrongMailIsRefusedAndAGoodOneStartsTheSupportMail() throws Exception {
        AppHost host = new AppHost();
        ContactActivity contact = openContact(host);
        EditText mail = contact.findViewById(R.id.activity_contact_mail);

        // An address with no @ sign: the field shows the invalid mail error and nothing leaves the
        // app.
        mail.setText("reader-at-example.com");
        contact.findViewById(R.id.activity_contact_send).performClick();
        host.step();
        assertEquals(contact.getString(R.string.invalid_mail), String.valueOf(mail.getError()));
        assertTrue(host.outside().isEmpty());

        ((EditText) contact.findViewById(R.id.activity_contact_name)).setText("Dana");
        mail.setText("reader@example.com");
        ((EditText) contact.findViewById(R.id.activity_contact_content)).setText("The paper did not load");
        contact.findViewById(R.id.activity_contact_send).performClick();
        host.step();

        // Exactly one intent: the chooser wraps the mail as its EXTRA_INTENT instead of the mail
        // being started directly.
        assertEquals(1, host.outside().size());
        Intent chooser = host.outside().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent supportMail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, supportMail.getAction());
        assertEquals("mailto", supportMail.getData().getScheme());
        // The recipient is the support_mail string, given as a one-element array.
        assertArrayEquals(new String[]{contact.getString(R.string.support_mail)}, supportMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = supportMail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry the typed name, mail and message along with the device model, the OS
        // release and the host's device id; a failure names the missing detail and prints the
        // body.
        for (String detail : new String[]{"Dana", "reader@example.com", "The paper did not load", Build.MODEL,
                Build.VERSION.RELEASE, AppHost.DEVICE_ID}) {
            assertTrue(detail + " in " + body, body.contains(detail));
        }
    }

    @Test
    public void callStartsTheDialerWhereTheDeviceCanCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AppHost host = new AppHost();
        ContactActivity contact = openContact(host);

        // without the phone state permission the screen asks for it
        contact.findViewById(R.id.activity_contact_call).performClick();
        // Without the permission, the click leads to a request naming READ_PHONE_STATE.
        host.step();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(contact).getLastRequestedPermission().requestedPermissions);
        // The permission request shows up as one outside intent, so it is counted and then cleared
        // before the next case.
        assertEquals(1, host.outside().size());
        host.outside().clear();

        // a device that cannot call gets no dialer
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // PHONE_TYPE_NONE marks a device without a phone radio, so even with the permission no
        // intent goes out.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        contact.findViewById(R.id.activity_contact_call).performClick();
        host.step();
        assertTrue(host.outside().isEmpty());

        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // A GSM phone type with a line number lets the click start a single ACTION_DIAL with a tel
        // URI.
        shadowOf(telephony).setLine1Number("0501234567");
        contact.findViewById(R.id.activity_contact_call).performClick();
        host.step();
        assertEquals(1, host.outside().size());
        assertEquals(Intent.ACTION_DIAL, host.outside().get(0).getAction());
        assertEquals("tel", host.outside().get(0).getData().getScheme());
    }

    private static ContactActivity openContact(AppHost host) throws Exception {
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        MenuSteps.tap(host, feed, R.id.menu_item_contact);
        host.runUntil(() -> host.current() instanceof ContactActivity, 10000);
        host.outside().clear();
        return (ContactActivity) host.current();
    }
}
