package com.mivenix.android.in_app_purchase;

import android.app.Application;
import android.content.Intent;

import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.OrderHistoryPage;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetOrderHistoryRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Restoring purchases at the app's start (DatabaseUtil.syncPurchases from the splash): every
 * purchase the store owns is ordered on the server from its developer payload, and consumed once
 * the server has answered for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RestorePurchasesTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        // Also frees the port if a test left it bound without answering.
        AppHost.stopApi();
    }

    @Test
    public void startAsksTheStoreWhatIsOwnedAndOrdersNothingWhenNothingIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingBilling billing = new RecordingBilling();

        // Returns once the splash is finishing (or after 10 s), so the start's restore has already
        // run.
        PurchaseRun.startSignedIn(billing);

        // Exactly one getPurchases call during the whole start.
        assertEquals(1, billing.ownedQueries);
        assertTrue(billing.consumed.isEmpty());
        assertTrue(billing.buyRequests.isEmpty());
        // signIn cleared the activities asked for before launch, so this is the splash's request.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Asked through the app's own order_history call with the signed-in session; page 0 being
        // empty means the start ordered nothing.
        OrderHistoryPage orders = RetrofitManager.getInstance(app)
                .buildGetOrderHistoryCall(app, new GetOrderHistoryRequest(0)).execute().body()
                .getCallResult().getData();
        assertTrue(orders.orders.isEmpty());
    }

    @Test
    public void ownedPurchasesAreOrderedByTheirPayloadAndConsumedWhenTheServerHasOrRefusesThem()
            throws Exception {
        PurchaseRun.pastFirstRun();
        AppHost.signIn("reader", "reader123");
        // t_cat1 is already in the library (promo code), so its order answers 316.
        PurchaseRun.claim("CATFAN");
        // Purchases are keyed by token, so each needs its own token to be held and consumed
        // separately.
        PaidBilling billing = new PaidBilling()
                .owning("tier_2", "title|t_cat1|1.99|USD|$1.99", "owned-cat1")
                .owning("tier_3", "title|t_city|2.99|USD|$2.99", "owned-city")
                .owning("tier_4", "bundle|b_cat|4.99|USD|$4.99", "owned-bundle");

        PurchaseRun.launch(billing);
        // Consumes follow the server's answers, which arrive from background calls, so this polls
        // for up to 5 s.
        PurchaseRun.settleUntil(() -> billing.consumed.size() == 3, 5000);

        // The store receipts can't be verified (512): consumed, and nothing is granted.
        assertEquals(new HashSet<>(Arrays.asList("owned-cat1", "owned-city", "owned-bundle")),
                new HashSet<>(billing.consumed));
        // Each refused order logs its payload and token.
        assertTrue(PurchaseRun.logged("DeveloperPayload = title|t_city|2.99|USD|$2.99 purchaseToken = owned-city"));
        assertTrue(PurchaseRun.logged("DeveloperPayload = bundle|b_cat|4.99|USD|$4.99 purchaseToken = owned-bundle"));
        // The t_cat1 order leaves no such line.
        assertFalse(PurchaseRun.logged("purchaseToken = owned-cat1"));
        // owns is true only when get_entitlement answers 0 with a non-preview title.
        assertFalse(PurchaseRun.owns("t_city"));
        assertFalse(PurchaseRun.owns("t_cat2"));
        assertFalse(PurchaseRun.owns("t_garden"));
    }
}
