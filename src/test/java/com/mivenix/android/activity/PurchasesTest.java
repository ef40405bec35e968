package com.mivenix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.ClaimPromoCodeRequest;
import com.mivenix.android.network.request.OrderTitleRequest;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void historyShowsEveryOrderAndLoadsItsNextPageAtTheBottom() throws Exception {
        // A page size of 5 makes the six orders span two pages: five rows at first, then one more
        // after loading.
        AccountStart.startApi(5);
        AppHost.passFirstRun(true);
        AppHost.signIn("reader", "reader123");
        // Six orders, one a title: the four promo codes (five titles) and the free title.
        for (String code : new String[]{"WELCOME", "CATFAN", "STARS", "NIGHTSAIL"}) {
            // Responses go unchecked here; a claim that failed shows up later as a wrong item
            // count.
            RetrofitManager.getInstance(context).buildClaimPromoCodeCall(context, new ClaimPromoCodeRequest(code)).execute();
        }
        RetrofitManager.getInstance(context).buildOrderTitleCall(context,
                new OrderTitleRequest("t_lighthouse", "FREE", 0, "USD", "Free")).execute();

        PurchasesActivity purchases = openPurchases(AccountStart.mainSignedInAlready());
        ExpandableHeightRecyclerView list = purchases.findViewById(R.id.purchase_history_recycle_view);
        ScrollView scrollView = purchases.findViewById(R.id.scroll_view);
        assertEquals(5, list.getAdapter().getItemCount());
        // The first page is taller than the screen; each of its rows is shown by scrolling.
        assertTrue(list.getHeight() > scrollView.getHeight());
        assertTrue(scrolledToBottomShows(scrollView, list, 4));

        // A drawn frame tells scroll listeners; Robolectric draws none.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Leaves time for the next-page request to return and for the adapter to grow.
        AppHost.settle(1200);
        assertEquals(6, list.getAdapter().getItemCount());
        // Once every page is loaded, nextPage has reached totalPages.
        assertEquals(purchases.totalPages, purchases.nextPage);
        assertTrue(scrolledToBottomShows(scrollView, list, 5));
    }

    /** Scrolls the history to its bottom; tells whether the row at the position is laid out and on screen. */
    private static boolean scrolledToBottomShows(ScrollView scrollView, RecyclerView list, int position) {
        AppHost.settle(100);
        // Scrolls so the bottom of the content lines up with the bottom of the view. For example,
        // content 3000 px tall in a view 1800 px tall gives a scroll of 1200.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom() - scrollView.getHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        // findViewByPosition gives null for a row that is not laid out, and getGlobalVisibleRect
        // is false when the row is clipped off screen, so both must pass.
        return row != null && row.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void noOrdersShowsTheEmptyHistory() throws Exception {
        // Plain seed data, with the default page size and no orders placed for the account.
        AppHost.startApi();
        PurchasesActivity purchases = openPurchases(AccountStart.mainSignedIn());

        assertEquals(View.VISIBLE, purchases.findViewById(R.id.empty_purchases_layout).getVisibility());
        assertEquals(View.GONE, purchases.findViewById(R.id.scroll_view).getVisibility());
    }

    /** My Account tab, then My purchases. */
    private static PurchasesActivity openPurchases(MainActivity main) throws ClassNotFoundException {
        // The settle lets the tab's content appear before its button is looked up.
        main.mainFragment.tabs.getTabAt(4).select();
        AppHost.settle(300);
        main.findViewById(R.id.my_purchases_button).performClick();
        Activity purchases = AppHost.follow(2000);
        assertTrue(purchases instanceof PurchasesActivity);
        return (PurchasesActivity) purchases;
    }
}
