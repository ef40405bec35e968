package com.mivenix.android.ui.tutoshowcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.mivenix.android.DeviceController;
import com.mivenix.android.ui.tutoshowcase.shapes.BitmapShape;
import com.mivenix.android.ui.tutoshowcase.shapes.CoachMark;

import java.util.ArrayList;
import java.util.List;

/**
 * This view allows you to add bitmaps with labels for
 * explaining things to the user on the screen
 * it's a semi-transparent view used on the activity as an overlay
 *
 */
class CoachMarksView extends View {
    private final static int DEFAULT_ALPHA_COLOR = 200;
    private static final int PADDING_DISTANCE = 8;
    private static final int TEXT_SIZE_IN_DP_TABLET = 16;
    private static final int TEXT_SIZE_IN_DP_PHONE = 14;

    private List<CoachMark> coachMarks;
    private List<BitmapShape> bitmapShapes;
    /**
     * Black at alpha 200 of 255, so the screen stays dimmed but visible behind the marks.
     */
    private int backgroundOverlayColor = Color.argb(DEFAULT_ALPHA_COLOR, 0, 0, 0);
    private Paint textPaint;
    private float textRowInPixels;
    private int appBarHeightThreeTimes;
    private DisplayMetrics displayMetrics;
    /**
     * Count of entries in coachMarks. onDraw loops up to this, so it has to rise with every add.
     */
    private int size;

    public CoachMarksView(Context context) {
        super(context);
        initialize();
        // Clickable so the overlay consumes touches instead of letting them reach the views
        // beneath it.
        setClickable(true);
    }

    public CoachMarksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        setClickable(true);
    }

    public CoachMarksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
        setClickable(true);
    }

    /**
     * adds a CoachMark into the coachMarks list
     *
     * @param coachMark the CoachMark added to the view
     */
    public void addCoachMark(CoachMark coachMark) {
        coachMarks.add(coachMark);
        // Kept in step with coachMarks. Adding to the list any other way leaves the new mark
        // undrawn.
        size++;
    }

    /**
     * draws the view in the canvas
     *
     * @param canvas the Canvas used for the view
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundOverlayColor);
        for (int i = 0; i < size; i++) {
            CoachMark coachMark = coachMarks.get(i);
            BitmapShape bitmapShape = coachMark.getBitmapShape();
            Bitmap bitmap = bitmapShape.getBitmap();
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float coachMarkCenterPositionX = bitmapShape.getViewCenterX();
            float coachMarkCenterPositionY = bitmapShape.getViewCenterY();
            // check to see if the points are on the top space or outside the screen.
            // if they are, just ignore them.
            if (coachMarkCenterPositionY < appBarHeightThreeTimes) continue;
            if (coachMarkCenterPositionY > displayMetrics.heightPixels) continue;
            if (coachMarkCenterPositionX < 0) continue;
            if (coachMarkCenterPositionX > displayMetrics.widthPixels) continue;

            // Each "\n" starts a new row. An empty label still yields one empty row, and trailing
            // newlines add no rows.
            String[] lines = coachMark.getLabelText().split("\n");
            float textBlockHeight = lines.length * textRowInPixels;

            // The bitmap is centered on the view's x. Its top starts at the view's center, so
            // BOTTOM hangs below it. For example, width 40 at x 100 gives left 80.
            float left = coachMarkCenterPositionX - bitmapWidth / 2;
            float top = coachMarkCenterPositionY;
            if (bitmapShape.getCoachMarkPosition() == BitmapShape.CoachMarkPosition.BOTTOM) {
                // nothing to do. It's used as base.
            } else if (bitmapShape.getCoachMarkPosition() == BitmapShape.CoachMarkPosition.TOP) {
                // TOP puts the bitmap's bottom edge at the center. LEFT moves it down by half its
                // height. Other positions keep the center as top.
                top -= bitmapHeight;
            } else if (bitmapShape.getCoachMarkPosition() == BitmapShape.CoachMarkPosition.LEFT) {
                top += bitmapHeight / 2;
            }
            canvas.drawBitmap(bitmap, left, top, null);

            int rows = lines.length;
            // Picks the line with the most characters and returns that line's measured pixel
            // width.
            float maxWidth = findLongestWordWidth(rows, lines);

            float textStartDistanceWidth = 0;
            if (bitmapShape.getCoachMarkPosition() == BitmapShape.CoachMarkPosition.BOTTOM) {
                // BOTTOM centers the text under the bitmap and starts it at the bitmap's bottom.
                textStartDistanceWidth = centerTextXDistance(left, maxWidth, bitmapWidth);
                top += bitmapHeight;
            } else if (bitmapShape.getCoachMarkPosition() == BitmapShape.CoachMarkPosition.TOP) {
                textStartDistanceWidth = centerTextXDistance(left, maxWidth, bitmapWidth);
                // TOP moves the text block above the bitmap, leaving PADDING_DISTANCE between
                // them.
                top -= (textBlockHeight + PADDING_DISTANCE);
            } else if (bitmapShape.getCoachMarkPosition() == BitmapShape.CoachMarkPosition.LEFT) {
                // LEFT ends the text at the bitmap's left edge. Any other position starts it at
                // the right edge.
                textStartDistanceWidth = left - maxWidth;
            } else {
                textStartDistanceWidth = left + bitmapWidth;
            }
            // Clamp left first, then right. For text wider than the screen minus both paddings,
            // the right clamp wins and the start can go below zero.
            if (textStartDistanceWidth < PADDING_DISTANCE) {
                textStartDistanceWidth = PADDING_DISTANCE;
            }
            // For example, width 1080, maxWidth 300 and start 900 give 1080 - 300 - 8 = 772.
            if (textStartDistanceWidth + maxWidth + PADDING_DISTANCE > displayMetrics.widthPixels) {
                textStartDistanceWidth = displayMetrics.widthPixels - maxWidth - PADDING_DISTANCE;
            }

            // drawText takes the baseline, so the first row sits one row height below top.
            float textDistanceHeight = textPaint.descent() - textPaint.ascent();
            float accumulatedDistanceHeight = textDistanceHeight + top;

            for (int j = 0; j < rows; j++) {
                canvas.drawText(lines[j], textStartDistanceWidth, accumulatedDistanceHeight, textPaint);
                accumulatedDistanceHeight += textPaint.descent() - textPaint.ascent();
            }
        }
    }

    /**
     * gets the start distance to the center of the text (in the x axis)
     *
     * @param left        the left distance of the bitmap
     * @param textWidth   the maxWidth
     * @param bitmapWidth the bitmap width
     * @return the center of the text (for the x axis)
     */

    private float centerTextXDistance(float left, float textWidth, float bitmapWidth) {
        // The text center is aligned with the bitmap center. For example, left 80, text 100 and
        // bitmap 40 give 80 - (50 - 20) = 50, so the text spans 50 to 150 around x 100.
        return left - (textWidth / 2 - bitmapWidth / 2);
    }

    /**
     * finds out how big is the longest String in the rows
     *
     * @param rows  how many lines of characters we want to check
     * @param lines the lines themselves
     * @return the length of the longest line
     */

    private float findLongestWordWidth(int rows, String[] lines) {
        // If every line is empty this measures "" and returns 0.
        String maxWord = "";
        int lengthMax = 0;
        for (int i = 0; i < rows; i++) {
            if (lines[i].length() > lengthMax) {
                maxWord = lines[i];
                lengthMax = lines[i].length();
            }
        }
        return textPaint.measureText(maxWord);
    }

    /**
     * Create the project tutorial view
     */

    private void initialize() {
        // Marks whose center falls within three status-bar heights of the top are skipped in
        // onDraw.
        appBarHeightThreeTimes = DeviceController.getStatusBarHeight(getContext()) * 3;
        displayMetrics = DeviceController.getDisplayMetrics(getContext());
        coachMarks = new ArrayList<>();
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/KomikaTitle.ttf");
        textPaint.setTypeface(typeface);
        int textSize = DeviceController.isTablet(getContext()) ? DeviceController.convertDpToPx(TEXT_SIZE_IN_DP_TABLET) : DeviceController.convertDpToPx(TEXT_SIZE_IN_DP_PHONE);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);

        // Set after setTextSize because ascent and descent depend on the size. This is the height
        // of one text row.
        textRowInPixels = textPaint.descent() - textPaint.ascent();
    }

    /**
     * Creates a list for the bitmapShapes variable
     */

    public void initializeBitmapShapesArray() {
        // The argument is only a capacity hint, and the list starts empty.
        bitmapShapes = new ArrayList<>(size);
    }

    /**
     * Clean the allocated resources
     */

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmapShapes != null) {
            // This local shadows the size field and counts bitmapShapes, not coach marks.
            int size = bitmapShapes.size();
            for (int i = 0; i < size; i++) {
                BitmapShape bitmapShape = bitmapShapes.get(i);
                // A recycled bitmap cannot be drawn again, so these shapes must not be drawn after
                // detach.
                bitmapShape.getBitmap().recycle();
            }
            bitmapShapes.clear();
        }
    }

}
