/*
 * Shows a short-lived circle-and-arrow mark around a speech bubble in the comic reader. drawCircle
 * maps the bubble's page coordinates onto the view pager's letterboxed image and turns that area
 * into a padded square. It then adds a new CircleArrowView to the container with shared paints,
 * starts the arc animation and schedules that view's removal. The paints are built on the first
 * call and reused by every later view.
 */
package com.mivenix.android.activity.comicreader.save_note;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ComicViewPager;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.Frame;

public class CircleArrowAnimator {

    private static final String TAG = CircleArrowAnimator.class.getSimpleName();

    private RelativeLayout container;
    private ComicViewPager viewPager;

    /**
     * The removal delay is 50 ms longer than the animation, so the view is detached just after the
     * arc finishes growing.
     */
    private static final long SHOW_CIRCLE_ANIMATION_DURATION = 800;
    private static final long HIDE_CIRCLE_AFTER = 850;

    CircleArrowView circleArrowView;
    private Paint circlePaint;
    private Paint whitePaint;
    private Paint arrowPaint;
    /**
     * Height of the page in its own unscaled units; calculateParams divides the displayed image
     * height by it to get the scale factor.
     */
    private float comicPageHeight;

    public CircleArrowAnimator(RelativeLayout container, ComicViewPager viewPager, float comicPageHeight) {
        this.container = container;
        this.viewPager = viewPager;
        this.comicPageHeight = comicPageHeight;
    }

    public void drawCircle(Bubble bubble) {
        Frame thisFrame = viewPager.getLastFrame();
        // Without a frame from the pager there is nothing to anchor the bubble to, so no view is
        // added.
        if (thisFrame == null) return;

        RelativeLayout.LayoutParams params = calculateParams(thisFrame, bubble);
        circleArrowView = new CircleArrowView(container.getContext());

        initPaints();
        circleArrowView.setPaints(circlePaint, whitePaint, arrowPaint);
        container.addView(circleArrowView);
        // The layout params are never applied to the view; only their margins and size are used,
        // as container coordinates for the rectangle the view draws in.
        float left = params.leftMargin;
        float top = params.topMargin;
        float right = left + params.width;
        float bottom = top + params.height;

        circleArrowView.setupRectangle(left, top, right, bottom);
        CircleArrowAnimation animation = new CircleArrowAnimation(circleArrowView);
        animation.setDuration(SHOW_CIRCLE_ANIMATION_DURATION);
        circleArrowView.startAnimation(animation);
        showCircleAnimation();
    }

    private void showCircleAnimation() {

        final Handler handler = new Handler();
        // Captures this view so that a later drawCircle, which replaces the field, cannot make
        // this runnable remove the newer view.
        final CircleArrowView view = circleArrowView;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                ViewGroup parent = (ViewGroup) view.getParent();
                // The view may already have been detached, in which case there is nothing to
                // remove.
                if (parent != null)
                    parent.removeView(view);
            }
        }, HIDE_CIRCLE_AFTER);
    }

    private RelativeLayout.LayoutParams calculateParams(Frame thisFrame, Bubble bubble) {
        float scaledComicImageHeight = viewPager.getImageHeight();
        float imageVerticalBlackSpace = (viewPager.getHeight() - scaledComicImageHeight) / 2;
        float scaledComicImageWidth = (viewPager.getImageWidth());
        float imageHorizontalBlackSpace = (viewPager.getWidth() - scaledComicImageWidth) / 2;
        // Example: a page 2000 tall shown at 1000 px gives 0.5; in a pager 1200 px tall the black
        // band is 100, so a frame top of 400 plus a bubble top of 200 lands at 100 + 600 × 0.5 =
        // 400.
        float scaleFactorAdjusted = (scaledComicImageHeight / comicPageHeight);

        float leftMargin = imageHorizontalBlackSpace + ((thisFrame.getLeft() + bubble.getLeft()) * scaleFactorAdjusted);
        float topMargin = imageVerticalBlackSpace + ((thisFrame.getTop() + bubble.getTop()) * scaleFactorAdjusted);


        float adjustedHeight = bubble.getHeight() * scaleFactorAdjusted;
        float adjustedWidth = bubble.getWidth() * scaleFactorAdjusted;

        int width;
        int height;

        // Make the area square around the bubble, centered on its shorter side
        if (adjustedHeight >= adjustedWidth) {
            // Example: an 80 wide, 120 tall bubble becomes a 120 square shifted 20 to the left,
            // which keeps the bubble in the middle.
            width = height = Math.round(adjustedHeight);
            leftMargin -= (adjustedHeight - adjustedWidth) / 2;
        } else {
            width = height = Math.round(adjustedWidth);
            topMargin -= (adjustedWidth - adjustedHeight) / 2;
        }

        // Pads the square by 45 px on every side, so a 120 square becomes 210 wide and 210 tall.
        float topMarginFinal = topMargin - 45f;
        float leftMarginFinal = leftMargin - 45f;
        width = (int) (width + 90f);
        height = (int) (height + 90f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = Math.round(leftMarginFinal);
        params.topMargin = Math.round(topMarginFinal);
        return params;
    }

    private static final float STROKE_WIDTH = 20f;

    private void initPaints() {
        // All three paints are created together, so one null check covers them all and later calls
        // reuse the same objects.
        if (circlePaint == null) {
            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeCap(Paint.Cap.BUTT);
            circlePaint.setStrokeWidth(STROKE_WIDTH);
            circlePaint.setColor(Color.WHITE);
            circlePaint.setShadowLayer(15F, 0F, 0F, container.getContext().getResources().getColor(R.color.dark_overlay_15));

            whitePaint = new Paint();
            whitePaint.setAntiAlias(true);
            whitePaint.setStyle(Paint.Style.STROKE);
            whitePaint.setStrokeCap(Paint.Cap.BUTT);
            whitePaint.setStrokeWidth(STROKE_WIDTH);
            whitePaint.setColor(Color.WHITE);

            arrowPaint = new Paint();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            arrowPaint.setStrokeWidth(STROKE_WIDTH);
            arrowPaint.setColor(Color.WHITE);
            arrowPaint.setShadowLayer(15F, 0F, 0F, container.getContext().getResources().getColor(R.color.dark_overlay_15));
        }
    }

}
