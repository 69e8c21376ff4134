/*
 * Opens the billing screen and shows BillingFragment on it. Checks the three subscription buttons
 * and the purchase flows they start, as logged under the BillingManager tag. Also checks that
 * neither an unpaid purchase nor a hand-set code turns on premium.
 */
package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cytedex.comic.Screens;
import com.cytedex.comic.billing.PremiumChecker;
import com.cytedex.comic.ui.fragment.BillingFragment;
import com.cytedex.comic.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    @After
    public void tearDown() {
        // Purchases recorded through the static BillingClient calls would otherwise carry into the
        // next test.
        BillingClient.clearPurchases();
    }

    @Test
    public void showsTheThreeSubscriptionsEachStartingAnUnpaidPurchaseThatChangesNothing() {
        BillingActivity activity = Screens.open(BillingActivity.class, new Intent()).get();
        // what onCreate does after the signature check
        activity.showFragment(BillingFragment.class, null);
        Screens.idle();

        // The view eg must be GONE once the fragment is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.eg).getVisibility());
        View page = activity.findViewById(R.id.e8);
        int[] buttons = {R.id.gz, R.id.h1, R.id.h3};
        // buttons and texts are parallel arrays: the button at index i must carry the string at
        // index i.
        int[] texts = {R.string.one_month, R.string.six_months, R.string.one_year};
        for (int i = 0; i < buttons.length; i++) {
            TextView button = page.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(activity.getString(texts[i]), button.getText().toString());
        }

        // Clearing the log first keeps earlier messages out, so the three clicks must produce
        // exactly the three lines below, in click order.
        ShadowLog.clear();
        for (int button : buttons) {
            page.findViewById(button).performClick();
        }
        List<String> flows = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingManager")) {
            flows.add(item.msg);
        }
        // Each line names the product of the tapped button in order, and all three end with the
        // same result value 3.
        assertEquals("[Purchase flow for block_code_month: 3, Purchase flow for block_code_6_month: 3, "
                + "Purchase flow for block_code_1_year_discont_2: 3]", flows.toString());
        // the billing screen's listener stores nothing; another device's code is no premium code
        BillingClient.recordPurchase(new Purchase("{\"purchaseState\":0}", ""));
        Screens.idle();
        // A purchase with purchaseState 0 and a blank signature must leave the stored premium code
        // unchanged.
        assertEquals("", AppPreferences.getInstance(activity).getPremiumCode());
        AppPreferences.getInstance(activity).setPremiumCode("0123456789abcdef0123456789abcdef");
        // A code set by hand does not make PremiumChecker report premium.
        assertFalse(PremiumChecker.isPremium());
    }
}
