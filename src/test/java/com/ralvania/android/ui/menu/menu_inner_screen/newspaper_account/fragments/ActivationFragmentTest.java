/*
 * Walks phone activation from inside the paper. For a reader without a subscription the paper
 * shows a purchase fragment, whose activation button replaces it with ActivationFragment; a short
 * number is refused in place, a number the server does not know leads to a ResultFragment with a
 * phone error and a phone field of its own, and the subscriber's number entered there under
 * another country code stores the phone and the subscription end. overlay, borrowed from
 * PurchaseNewspaperFragmentTest, reads the fragment shown over the paper, and every wait also
 * requires its view so findViewById can run.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.model.CountryCode;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;
import com.ralvania.android.ui.general.PhoneView;
import com.ralvania.android.ui.menu.MenuSteps;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ActivationFragmentTest {

    @Test
    public void aPhoneWithItsCountryCodeActivatesASubscriberAndOthersAreRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stub server holds one subscriber phone, written as country code and number, before
        // the host starts.
        StubServer.addSubscriberPhone("33612345678", "2030-01-01T00:00:00");
        AppHost host = new AppHost();
        NewspaperActivityOnline paper = MenuSteps.openPaper(host, MenuSteps.startApp(host));
        host.runUntil(() -> PurchaseNewspaperFragmentTest.overlay(paper) instanceof PurchaseNewspaperFragment
                && PurchaseNewspaperFragmentTest.overlay(paper).getView() != null, 10000);
        paper.findViewById(R.id.purchase_newspaper_fragment_activation_button).performClick();
        host.runUntil(() -> PurchaseNewspaperFragmentTest.overlay(paper) instanceof ActivationFragment
                && PurchaseNewspaperFragmentTest.overlay(paper).getView() != null, 10000);
        View activation = PurchaseNewspaperFragmentTest.overlay(paper).getView();
        PhoneView phone = activation.findViewById(R.id.fragment_purchase_activation_phone_edit_text);

        // too short a number is refused on the spot
        phone.setText("52-12");
        // The submit first runs the fragment's own length check, so this click sends nothing to
        // the server.
        activation.findViewById(R.id.fragment_purchase_activation_phone_submit_tv).performClick();
        host.step();
        assertEquals(paper.getString(R.string.invalid_phone), String.valueOf(((EditText) phone.findViewById(R.id.edittext)).getError()));
        // After the refusal the activation fragment stays in place.
        assertTrue(PurchaseNewspaperFragmentTest.overlay(paper) instanceof ActivationFragment);

        // a number the API does not know gets the phone error screen (the first code is Israel's)
        phone.setText("52-1234567");
        // getFullNumber puts the spinner's default code before the typed digits, with the dash
        // dropped and a 0 in front of them; this is not the subscriber's number, so the server
        // refuses it.
        assertEquals("9720521234567", phone.getFullNumber());
        activation.findViewById(R.id.fragment_purchase_activation_phone_submit_tv).performClick();
        host.runUntil(() -> PurchaseNewspaperFragmentTest.overlay(paper) instanceof ResultFragment
                && PurchaseNewspaperFragmentTest.overlay(paper).getView() != null, 10000);
        View error = PurchaseNewspaperFragmentTest.overlay(paper).getView();
        assertTrue(error.findViewById(R.id.result_fragment_phone_error_phone) != null);
        // A refused number leaves no phone stored.
        assertNull(SharedPrefsUtil.getInstance().getSubscribedPhone(app));

        // the subscriber's number with another country's code, from the error screen's field
        PhoneView again = error.findViewById(R.id.result_fragment_phone_error_phone);
        Spinner codes = again.findViewById(R.id.spinner);
        // Scans every spinner entry and selects the one named France; if several entries had that
        // name, the last would win.
        for (int i = 0; i < codes.getCount(); i++) {
            if ("France".equals(((CountryCode) codes.getItemAtPosition(i)).getName())) {
                codes.setSelection(i);
            }
        }
        // With that code selected, these digits form the number given to the stub server.
        again.setText("612345678");
        error.findViewById(R.id.result_fragment_account_phone_enter).performClick();
        // The result comes back asynchronously, so the wait needs the stored phone to match and a
        // new fragment view to replace the error screen.
        host.runUntil(() -> "33612345678".equals(SharedPrefsUtil.getInstance().getSubscribedPhone(app))
                && PurchaseNewspaperFragmentTest.overlay(paper).getView() != error
                && PurchaseNewspaperFragmentTest.overlay(paper).getView() != null, 10000);
        View success = PurchaseNewspaperFragmentTest.overlay(paper).getView();
        assertTrue(success.findViewById(R.id.account_upd) != null);
        // The stored end must equal the stub's end date, parsed the same way the app parses
        // responses.
        assertEquals(BaseResponse.getParsedEndDate("2030-01-01T00:00:00"), SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(app));
    }

    @After
    public void forgetTheServersSubscribers() {
        // Drops the subscriber phone added at the start, so other tests meet a stub server without
        // it.
        StubServer.reset();
    }
}
