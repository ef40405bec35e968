/*
 * Checks the walkthrough reached from the app's start, with languages stored and terms version 3
 * agreed so the app routes there. A simulated finger drag moves the pager to its second page, and
 * skip must be disabled mid-swipe. Frames are then drawn until the pager settles and skip is
 * enabled again, and the dots are checked for that page. Stepping the pager on past its last page
 * must mark the walkthrough seen, finish it and start the main screen.
 */
package com.mivenix.android.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.SwipeableViewPager;
import com.mivenix.android.ui.splash.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.startApi();
        UserSharedPreferences.saveNativeLanguageCode(app, "PT");
        UserSharedPreferences.saveLearningLanguageCode(app, "EN");
        UserSharedPreferences.saveTermsAgreed(app);
        UserSharedPreferences.saveLastTermsVersion(app, 3);
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void swipingPastTheLastPageEndsTheWalkthrough() throws Exception {
        AppHost.launch(0);
        assertEquals(WalkthroughActivity.class.getName(), Until.started(5000));
        Activity walkthrough = AppHost.follow(100);
        SwipeableViewPager pager = walkthrough.findViewById(R.id.view_pager);
        View skip = walkthrough.findViewById(R.id.skip_done_button);

        // A drag to the left: skip can't be tapped mid-swipe, and the next page shows.
        long down = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        int x = pager.getWidth() - 10;
        // The drag starts 10 px from the right edge and moves left by a twelfth of the width ten
        // times, 10 ms apart. For a width of 1080, x goes from 1070 to 170, a 900 px leftward drag
        // that is released at 110 ms.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= pager.getWidth() / 12;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        assertFalse(skip.isEnabled());
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y, 0));
        // The pager settles on the page as the screen is drawn, frame by frame.
        View screen = walkthrough.getWindow().getDecorView();
        // One canvas is reused for every frame; each draw of the screen advances the pager's
        // settling scroll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(Until.holds(() -> {
            screen.draw(canvas);
            return skip.isEnabled();
        }, 2000));
        assertEquals(1, pager.getCurrentItem());
        assertSelectedDot(walkthrough, 1);

        // Setting pages 2 to 9 in turn goes beyond the last page, which must end the walkthrough.
        for (int page = 2; page <= 9; page++) {
            pager.setCurrentItem(page);
        }

        assertTrue(UserSharedPreferences.readWalkThroughSeen(app));
        assertTrue(walkthrough.isFinishing());
        assertEquals(MainActivity.class.getName(), Until.started(0));
    }

    private static void assertSelectedDot(Activity walkthrough, int index) {
        LinearLayout dots = walkthrough.findViewById(R.id.dots_layout);
        for (int i = 0; i < dots.getChildCount(); i++) {
            AppCompatImageView dot = (AppCompatImageView) dots.getChildAt(i);
            // Only the dot at the given index uses the selected drawable; every other dot uses the
            // bordered one.
            int expected = i == index ? R.drawable.selected_dot : R.drawable.white_dot_border;
            // Compares the resource id the shadow recorded for the drawable, and names the dot in
            // any failure.
            assertEquals("dot " + i, expected, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
