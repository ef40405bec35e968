package com.mivenix.android.delegate.purchase;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.mivenix.android.R;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.in_app_purchase.PaidBilling;
import com.mivenix.android.in_app_purchase.PurchaseRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app does with a store that does sell (a test's own billing service): the store's
 * receipt goes to the server, which alone decides; a title is never granted on the store's word.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreReceiptTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void aPaidStoreReceiptGoesToTheServerWhichRefusesItAndNothingIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaidBilling billing = new PaidBilling();
        PurchaseRun.startSignedIn(billing);
        Activity title = PurchaseRun.open(TitleActivity.class, "key", "t_cat1");
        title.findViewById(R.id.buy_button).performClick();
        PurchaseRun.pressPositive(PurchaseRun.nextDialog(null));
        PurchaseRun.settleUntil(() -> shadowOf(title).getLastIntentSenderRequest() != null, 5000);
        assertNotNull(shadowOf(title).getLastIntentSenderRequest());

        billing.pay(title);
        PurchaseRun.settleUntil(() -> !PurchaseRun.anyDialogShowing(), 5000);

        // order_title got "sku|token" and answered 512: the order failed, nothing was consumed.
        assertTrue(PurchaseRun.logged("Error code = 512 receipt data: tier_2|" + PaidBilling.PAID_TOKEN));
        assertEquals(app.getString(R.string.api_message_error), ShadowToast.getTextOfLatestToast());
        assertTrue(billing.consumed.isEmpty());
        assertTrue(title.findViewById(R.id.buy_button).isShown());
        assertFalse(PurchaseRun.owns("t_cat1"));
    }

    @Test
    public void aBuyTheStoreRefusesShowsTheFailureAndRestoresWhatTheStoreHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaidBilling billing = new PaidBilling().refusingBuys();
        PurchaseRun.startSignedIn(billing);
        // A purchase the store holds since the start, not yet ordered on the server.
        billing.owning("tier_2", "title|t_cat1|1.99|USD|$1.99", "held");
        Activity title = PurchaseRun.open(TitleActivity.class, "key", "t_cat1");
        title.findViewById(R.id.buy_button).performClick();
        Dialog confirm = PurchaseRun.nextDialog(null);
        PurchaseRun.pressPositive(confirm);
        PurchaseRun.settleUntil(() -> !billing.consumed.isEmpty(), 5000);

        assertEquals(app.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseRun.anyDialogShowing());
        // The restore ordered it (512: can't be verified) and consumed it; nothing was granted.
        assertEquals(Collections.singletonList("held"), billing.consumed);
        assertFalse(PurchaseRun.owns("t_cat1"));
    }
}
