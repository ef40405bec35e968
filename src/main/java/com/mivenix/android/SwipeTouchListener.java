/*
 * Turns raw touch events on a view into swipe and tap callbacks for subclasses to override.
 * onTouch forwards every event to a GestureDetector whose inner listener classifies flings by
 * their dominant axis and reports single taps through onClick; all five hooks do nothing by
 * default.
 */
package com.mivenix.android;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    /**
     * Protected, so code outside this package must use an anonymous or named subclass.
     */
    protected SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onClick() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum travel in pixels and speed in pixels per second before a fling counts as a
         * swipe.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps onTouch returning true for it, without which the view
            // would not receive the later events needed to detect a fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // A tie in travel goes to the vertical branch. Example: 150 px right and 40 px
                // down at 300 px/s horizontally is horizontal, passes both 100 thresholds and
                // calls onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                            result = true;
                        } else {
                            onSwipeLeft();
                            result = true;
                        }
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom();
                        result = true;
                    } else {
                        onSwipeTop();
                        result = true;
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            // Returns the superclass result, which is false, so the tap-up is reported unhandled
            // even though onClick ran.
            return super.onSingleTapUp(e);
        }
    }
}
