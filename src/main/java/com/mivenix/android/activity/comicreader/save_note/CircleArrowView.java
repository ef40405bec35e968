/*
 * Custom view that draws a growing arc and, once the arc is nearly complete, a filled arrow head.
 * Each draw adds only the slice between the last and the current arc angle onto an offscreen
 * bitmap that is kept, then copies that bitmap to the screen, so earlier slices persist. onDraw
 * reads the paints and bounds from setPaints and setupRectangle, so those are expected to run
 * before the first draw, as the animator does; the animation sets the angle.
 */
package com.mivenix.android.activity.comicreader.save_note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleArrowView extends View {

    private static final String TAG = CircleArrowView.class.getSimpleName();

    private Paint circlePaint;
    private Paint arrowPaint;
    private Paint whitePaint;
    private float arcAngle = 0f;
    private float lastArcAngle;
    private Bitmap savedBitmap;
    private Canvas canvasToSave;
    /**
     * Start of the next slice, in Canvas.drawArc degrees measured clockwise from the positive x
     * axis; onDraw advances it by each delta it draws.
     */
    private float startAngle = 125f;
    private RectF mRect;
    private boolean arrowDrawn;
    public static final int END_ANGLE = 280;
    private Path path = new Path();

    public CircleArrowView(Context context) {
        super(context);
    }

    public CircleArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (savedBitmap == null) {
            // Created once, at the size of the first canvas; later draws reuse it.
            savedBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (canvasToSave == null) {
            canvasToSave = new Canvas(savedBitmap);
        }

        // Draws only the delta since lastArcAngle. The shadowed arc stops within 2 degrees of
        // END_ANGLE.
        if (arcAngle < END_ANGLE - 2) canvasToSave.drawArc(mRect, startAngle, arcAngle - lastArcAngle, false, circlePaint);
        // The white arc starts 10 degrees behind the new slice and covers it as well, overdrawing
        // the end of the previous slice once the arc is past 10 degrees.
        if (arcAngle > 10f) canvasToSave.drawArc(mRect, startAngle - 10f, arcAngle - lastArcAngle + 10f, false, whitePaint);
        // Example: going from a last angle of 30 to a new angle of 50 draws a 20 degree slice from
        // startAngle, then moves startAngle on by 20.
        startAngle = startAngle + arcAngle - lastArcAngle;
        lastArcAngle = arcAngle;

        if (arcAngle > END_ANGLE - 2 && !arrowDrawn) {
            // Setting the flag keeps the arrow from being drawn into the bitmap more than once.
            arrowDrawn = true;

            float radius = (mRect.width() / 2);
            float h = (float) (radius * (1 - Math.cos(45d)));
            float span = (float) ((radius * 2) * Math.sin(45d));

            float arrowStartX = span + ((mRect.width() - span) / 2) + mRect.left;

            float arrowStartY = mRect.height() - h + mRect.top;

            // These offsets scale with the rectangle, while the fixed pixel offsets in the path
            // below set the arrow head's shape.
            float arrowStartXAdjustment = 0.058f * mRect.width();
            float arrowStartYAdjustment = 0.088f * mRect.height();

            path.reset();
            path.moveTo(arrowStartX - 17 - arrowStartXAdjustment, arrowStartY - 28 + arrowStartYAdjustment);
            path.lineTo(arrowStartX - 19 - arrowStartXAdjustment, 16 + arrowStartY + arrowStartYAdjustment);
            path.lineTo(25 + arrowStartX - arrowStartXAdjustment, 12 + arrowStartY + arrowStartYAdjustment);
            path.lineTo(arrowStartX - arrowStartXAdjustment, arrowStartY + arrowStartYAdjustment);
            path.close();
            canvasToSave.drawPath(path, arrowPaint);
        }
        // Copies the accumulated bitmap to the screen at the view's origin.
        canvas.drawBitmap(savedBitmap, 0f, 0f, circlePaint);
    }


    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
    }

    public void setupRectangle(float left, float top, float right, float bottom) {
        mRect = new RectF(left, top, right, bottom);
    }

    public void setPaints(Paint circlePaint, Paint whitePaint, Paint arrowPaint) {
        this.circlePaint = circlePaint;
        this.whitePaint = whitePaint;
        this.arrowPaint = arrowPaint;
    }
}
