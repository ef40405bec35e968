/*
 * A Scroller whose scrolls always last a fixed 220 ms, whatever duration the caller passes. Both
 * `startScroll` overloads call the five-argument super version with the fixed value, and the
 * constructors just pass their arguments through.
 */
package com.mivenix.android.ui.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    /**
     * Milliseconds. A four-argument call that would use Scroller's default 250 ms, or a call
     * asking for 600 ms, both finish in 220 ms.
     */
    private final int mDuration = 220;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

}
