/*
 * Buys the bundle b_cat from its details screen through PurchaseRun, with a RecordingBilling that
 * collects each buy request it receives as a string in buyRequests. The first test accepts the
 * confirm dialog, then checks that exactly one request reached billing and that no title of the
 * bundle became owned. The second test claims promo codes first, so the preorder check answers
 * before the store is asked. It then shows that the all-owned answer stops a second purchase.
 */
package com.mivenix.android.activity.bundle;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.in_app_purchase.PurchaseRun;
import com.mivenix.android.in_app_purchase.RecordingBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Buying a bundle from its details screen, signed in: check_bundle_preorder first (700: most
 * titles owned, 701: all owned), then the store, which never sells.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyBundleTest {
    /**
     * The one request the store should get for this bundle, in the form RecordingBilling records
     * it; both tests compare buyRequests against a list holding only this.
     */
    private static final String BUNDLE_REQUEST = "tier_4 bundle|b_cat|4.99|USD|$4.99";

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void buyingABundleChecksThePreorderAndEndsUnpaidAtTheStore() throws Exception {
        RecordingBilling billing = new RecordingBilling();
        PurchaseRun.startSignedIn(billing);
        Activity bundle = PurchaseRun.open(BundleActivity.class, "bundle_key", "b_cat");
        TextView buy = bundle.findViewById(R.id.buy_button);
        assertEquals("Buy all for $4.99", buy.getText().toString());

        buy.performClick();
        Dialog confirm = PurchaseRun.nextDialog(null);
        assertEquals("Do you want to buy Captain Cat and friends?", PurchaseRun.text(confirm));
        PurchaseRun.pressPositive(confirm);
        // Waits up to 5000 ms for every dialog to close, which is how the purchase run ends once
        // the store has answered.
        PurchaseRun.settleUntil(() -> !PurchaseRun.anyDialogShowing(), 5000);

        // A single entry shows the confirm dialog led to the store exactly once.
        assertEquals(Collections.singletonList(BUNDLE_REQUEST), billing.buyRequests);
        assertFalse(PurchaseRun.anyDialogShowing());
        // The unsold purchase leaves the details screen open rather than finishing it.
        assertFalse(bundle.isFinishing());
        assertFalse(PurchaseRun.owns("t_cat1"));
        assertFalse(PurchaseRun.owns("t_cat2"));
        assertFalse(PurchaseRun.owns("t_garden"));
    }

    @Test
    public void ownedTitlesOfTheBundleAreToldBeforeTheStoreIsAsked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingBilling billing = new RecordingBilling();
        PurchaseRun.startSignedIn(billing);
        PurchaseRun.claim("CATFAN");
        PurchaseRun.claim("STARS");
        Activity bundle = PurchaseRun.open(BundleActivity.class, "bundle_key", "b_cat");
        TextView buy = bundle.findViewById(R.id.buy_button);

        // 2 of 3 owned (700): asked first, and may still buy.
        buy.performClick();
        Dialog mostOwned = PurchaseRun.nextDialog(null);
        // With two of the three titles owned, the first dialog carries the already-purchased
        // message instead of the plain confirm question.
        assertEquals(app.getString(R.string.already_purchased_bundle), PurchaseRun.text(mostOwned));
        assertTrue(buy.isEnabled());
        PurchaseRun.pressPositive(mostOwned);
        // Accepting the notice brings a second dialog, taken as the one shown after mostOwned, and
        // accepting that one too goes on to the store.
        PurchaseRun.pressPositive(PurchaseRun.nextDialog(mostOwned));
        PurchaseRun.settleUntil(() -> !PurchaseRun.anyDialogShowing(), 5000);
        assertEquals(Collections.singletonList(BUNDLE_REQUEST), billing.buyRequests);

        // The last one came in meanwhile (701, though the screen still counts 2 of 3): refused.
        PurchaseRun.claim("NIGHTSAIL");
        buy.performClick();
        Dialog allOwned = PurchaseRun.nextDialog(null);
        assertEquals(app.getString(R.string.all_titles_owned_bundle), PurchaseRun.text(allOwned));
        PurchaseRun.pressPositive(allOwned);
        // With no dialog left to wait for, a fixed 500 ms settle gives a request time to appear
        // before the count is checked.
        AppHost.settle(500);
        // Still one request: the all-owned answer kept the second click from reaching the store.
        assertEquals(1, billing.buyRequests.size());
        // The button stays enabled after the refusal as well.
        assertTrue(buy.isEnabled());
    }
}
