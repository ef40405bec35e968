/*
 * Each test starts the app, not signed in, with a RecordingBilling as the billing service, then
 * follows it to MainActivity. It runs the looper until the bundle's card is shown, then reads the
 * price text on named cards. Cards are found by walking the decor view depth first and matching
 * each card root's title view. The second test changes only the store's answer, by asking for
 * details with no product ids.
 */
package com.mivenix.android.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.in_app_purchase.PurchaseRun;
import com.mivenix.android.in_app_purchase.RecordingBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The prices on the catalogue's cards: the store's prices of the products, and the config's
 * prices where the store prices none. The store prices the bundle's product (tier_4) at $4.99,
 * the config at $3.99.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyUtilTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void cardsShowTheStorePricesOfTheirProducts() throws Exception {
        Activity main = startToHome(new RecordingBilling());

        // tier_4 is the bundle's product, and the store's $4.99 wins over the config's $3.99.
        assertEquals("$4.99", priceOn(main, "Captain Cat and friends"));
        assertEquals("$1.99", priceOn(main, "Captain Cat: The Market"));
    }

    @Test
    public void cardsShowTheConfigPricesWhenTheStorePricesNone() throws Exception {
        Activity main = startToHome(new RecordingBilling() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                // An empty bundle carries no ITEM_ID_LIST, so no product ids reach the request.
                return super.getSkuDetails(apiVersion, packageName, type, new Bundle());
            }
        });

        assertEquals("$3.99", priceOn(main, "Captain Cat and friends"));
        // A title with no price from either source is expected to read Free.
        assertEquals("Free", priceOn(main, "The Lighthouse Keeper"));
    }

    /**
     * Starts the app (not signed in) and runs until its home shows the bundle's card.
     */
    private static Activity startToHome(RecordingBilling billing) throws ClassNotFoundException {
        // The app is set past its first run before launch, so following the start reaches
        // MainActivity directly.
        PurchaseRun.pastFirstRun();
        PurchaseRun.launch(billing);
        Activity main = AppHost.follow(0);
        assertTrue(main instanceof MainActivity);
        // Prices are read only after the bundle's card has appeared, waiting at most 20 s.
        PurchaseRun.settleUntil(() -> card(main.getWindow().getDecorView(), "Captain Cat and friends") != null, 20000);
        return main;
    }

    private static String priceOn(Activity activity, String title) {
        View card = card(activity.getWindow().getDecorView(), title);
        // Expects the card to exist and to have a price view.
        return ((TextView) card.findViewById(R.id.price_view)).getText().toString();
    }

    /**
     * The first shown card whose title is the given one.
     */
    private static View card(View view, String title) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown()) {
            return null;
        }
        // A parent_view is treated as a card, and its subtree is not searched further. It returns
        // itself on a title match, otherwise null, and the search moves on to its siblings.
        if (view.getId() == R.id.parent_view) {
            TextView titleView = view.findViewById(R.id.title_text_view);
            // contentEquals compares the title view's CharSequence with the String by content,
            // whatever CharSequence type the view returns.
            return titleView != null && title.contentEquals(titleView.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = card(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
