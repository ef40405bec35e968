/*
 * Drives a CircleArrowView's arc angle upward from 0 across the animation's duration, pushing each
 * new angle into the view and requesting a layout pass.
 */
package com.mivenix.android.activity.comicreader.save_note;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class CircleArrowAnimation extends Animation {

    private float oldAngle;
    private CircleArrowView circleArrowView;

    CircleArrowAnimation(CircleArrowView circleArrowView) {
        // The starting angle is captured once, at construction; for a fresh view it is 0, so the
        // span is 280 and the arc reaches 140 halfway through.
        oldAngle = circleArrowView.getArcAngle();
        this.circleArrowView = circleArrowView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Grows the arc from 0 towards the end angle of 280 degrees
        float angle = 0f + ((CircleArrowView.END_ANGLE - oldAngle) * interpolatedTime);
        circleArrowView.setArcAngle(angle);
        circleArrowView.requestLayout();
    }

}
