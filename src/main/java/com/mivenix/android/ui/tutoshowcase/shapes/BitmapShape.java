package com.mivenix.android.ui.tutoshowcase.shapes;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A coach-mark bitmap anchored to a view. The anchor is the view's center, in the coordinates of
 * the showcase overlay, which starts below the status bar; CoachMarksView places the bitmap and
 * its label around it by coachMarkPosition.
 */
public class BitmapShape {

    public enum CoachMarkPosition {
        TOP, BOTTOM, LEFT, RIGHT
    }

    private final Bitmap bitmap;
    private final CoachMarkPosition coachMarkPosition;
    private final float viewCenterX;
    private final float viewCenterY;

    public BitmapShape(Bitmap bitmap, Rect globalVisibleRect, CoachMarkPosition coachMarkPosition, int statusBarHeight) {
        this(bitmap, globalVisibleRect, coachMarkPosition, statusBarHeight, 0, 0, 0, 0);
    }

    /**
     * The offsets move the anchor in pixels: offsetLeft right and offsetWidth left, offsetTop down
     * and offsetHeight up.
     */
    public BitmapShape(Bitmap bitmap, Rect globalVisibleRect, CoachMarkPosition coachMarkPosition, int statusBarHeight,
                       int offsetLeft, int offsetWidth, int offsetHeight, int offsetTop) {
        this.bitmap = bitmap;
        this.coachMarkPosition = coachMarkPosition;
        // Global coordinates include the status bar, which the overlay does not cover.
        viewCenterX = globalVisibleRect.exactCenterX() + offsetLeft - offsetWidth;
        viewCenterY = globalVisibleRect.exactCenterY() - statusBarHeight + offsetTop - offsetHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getViewCenterX() {
        return viewCenterX;
    }

    public float getViewCenterY() {
        return viewCenterY;
    }

    public CoachMarkPosition getCoachMarkPosition() {
        return coachMarkPosition;
    }
}
