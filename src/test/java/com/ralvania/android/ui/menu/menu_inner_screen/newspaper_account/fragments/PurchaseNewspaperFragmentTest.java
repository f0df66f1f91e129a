/*
 * Opens the paper's screen through MenuSteps with the month and year SKUs seeded. It then checks
 * that the purchase overlay from the article blocker fragment manager shows both prices in the
 * same format as the drawer, plus a saving badge. The helper overlay is null-safe because the
 * manager may not exist yet while the screen is starting.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.menu.MenuSteps;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class PurchaseNewspaperFragmentTest {

    @Test
    public void thePapersPurchaseOverlayLoadsPricesAndTheSavingBadge() throws Exception {
        AppHost host = new AppHost();
        host.bindBilling();
        InAppBillingServiceStandIn.addSkuDetails(PurchaseDrawerFragmentTest.MONTH, "\u20aa29.90");
        InAppBillingServiceStandIn.addSkuDetails(PurchaseDrawerFragmentTest.YEAR, "\u20aa299.90");
        NewspaperActivityOnline paper = MenuSteps.openPaper(host, MenuSteps.startApp(host));
        // Prices and the saving badge arrive separately, so the wait needs the year price and a
        // visible badge together. Either one alone could let the assertions run early.
        host.runUntil(() -> overlay(paper) instanceof PurchaseNewspaperFragment
                && ((PurchaseNewspaperFragment) overlay(paper)).getYearPrice().length() > 0
                && overlay(paper).getView().findViewById(R.id.saving_textview).getVisibility() == View.VISIBLE, 10000);
        View view = overlay(paper).getView();

        assertEquals(paper.getString(R.string.purchase_month_subscription_description) + "\n29.90 \u20aa",
                ((Button) view.findViewById(R.id.purchase_newspaper_fragment_purchase_month_button)).getText().toString());
        assertEquals(paper.getString(R.string.purchase_year_subscription_description) + "\n299.90 \u20aa",
                ((Button) view.findViewById(R.id.purchase_newspaper_fragment_purchase_year_button)).getText().toString());
        // the saving badge of the API's discount parameters
        TextView saving = view.findViewById(R.id.saving_textview);
        // The badge reads a percentage, then a newline, then the saving string. It is drawn at 0.9
        // alpha, which is compared within 0.001.
        assertEquals("30%\n" + paper.getString(R.string.saving), saving.getText().toString());
        assertEquals(0.9f, saving.getAlpha(), 0.001f);
    }

    @After
    public void forgetPurchases() {
        // Only owned purchases are cleared, because this test adds SKUs but no purchase.
        InAppBillingServiceStandIn.clearOwnedPurchases();
    }

    static Fragment overlay(NewspaperActivityOnline paper) {
        // This returns null while the activity's blocker manager is not built yet, so the runUntil
        // condition stays false instead of throwing.
        return paper.getArticleBlockerFragmentManager() == null ? null
                : paper.getArticleBlockerFragmentManager().getCurrentFragment();
    }
}
