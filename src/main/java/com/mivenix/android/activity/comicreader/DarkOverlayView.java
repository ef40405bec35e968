/*
 * Draws a translucent dark layer over the comic page, with one frame cut out as a clear window
 * ringed by a blurred light stroke. All drawing goes into an offscreen ARGB bitmap, which the
 * first dispatchDraw pass creates and later passes copy to the view's canvas. A caller supplies
 * the frame, page height and image holder through fillDarkOverlayValues and then sets the
 * dark-overlay flag; the next draw paints the overlay and window into the bitmap once. Measured
 * system bar heights survive configuration changes through the saved instance state.
 */
package com.mivenix.android.activity.comicreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.model.Frame;

import java.io.ByteArrayOutputStream;

//TODO Refactor code to use two different Canvas instances - one for dark overlay and one for transparent rectangle
public class DarkOverlayView extends View {
    public static final String TAG = DarkOverlayView.class.getSimpleName();

    private static final String SAVED_INSTANCE_STATE_KEY = "savedInstanceState";
    private static final String NAVIGATION_BAR_HEIGHT_KEY = "navBarHeight";
    private static final String STATUS_BAR_HEIGHT_KEY = "statusBarHeight";
    private static final float BLUR_RADIUS = 30.0f;
    private static final float STROKE_WIDTH = 40;

    /**
     * The dark rectangle spans the view plus the navigation and status bar heights; the
     * transparent rectangle is the frame's window in view coordinates.
     */
    private RectF rectangleDarkOverlay, rectangleTransparent;
    private Paint transparentPaint;
    private Paint paintStroke;
    private Paint darkPaint;
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * One-shot request: dispatchDraw resets it after painting, so the bitmap is repainted only
     * when a caller sets it again.
     */
    private boolean isDrawingDarkOverlay = false;
    private boolean isCanvasCreated;
    private Frame frame;
    private float comicPageHeight;
    private ImageHolder imageHolder;
    /**
     * -1 marks a height not yet measured; setSystemBarsHeight queries DeviceController only in
     * that case, so restored values are kept.
     */
    private int navBarHeight = -1;
    private int statusBarHeight = -1;

    public DarkOverlayView(Context context) {
        super(context);
        initializePaints();
    }

    public DarkOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializePaints();
    }

    public DarkOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializePaints();
    }

    /**
     * Wraps the superclass state in a Bundle next to both bar heights; onRestoreInstanceState
     * unwraps it under the same keys.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_INSTANCE_STATE_KEY, super.onSaveInstanceState());
        bundle.putInt(NAVIGATION_BAR_HEIGHT_KEY, navBarHeight);
        bundle.putInt(STATUS_BAR_HEIGHT_KEY, statusBarHeight);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Any other Parcelable goes to the superclass untouched, and the heights stay at -1 to be
        // measured again.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            navBarHeight = bundle.getInt(NAVIGATION_BAR_HEIGHT_KEY);
            statusBarHeight = bundle.getInt(STATUS_BAR_HEIGHT_KEY);
            parcelable = bundle.getParcelable(SAVED_INSTANCE_STATE_KEY);
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(this.canvas);
        // The first pass only allocates the offscreen bitmap and shows nothing; from the second
        // pass on, the bitmap is copied to the screen canvas.
        if (!isCanvasCreated) {
            createEmptyCanvas();
        } else {
            // Overlay first, then window: the window's SRC_OUT paint can only clear pixels the
            // dark fill has already laid down.
            if (isDrawingDarkOverlay) {
                isDrawingDarkOverlay = false;
                createDarkOverlay();
                drawTransparentRectangle();
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private void createEmptyCanvas() {
        // The extra height equals both system bar heights, matching the dark rectangle, which
        // createDarkOverlay extends by the same amounts.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight() + DeviceController.getNavigationBarHeight(getContext().getResources()) + DeviceController.getStatusBarHeight(getContext()), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream compressedBitmap = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, 0, compressedBitmap);
        canvas = new Canvas(bitmap);
        isCanvasCreated = true;
    }

    private void createDarkOverlay() {
        setSystemBarsHeight();
        if (rectangleDarkOverlay == null) {
            rectangleDarkOverlay = new RectF(0, 0, getWidth(), getHeight() + navBarHeight + statusBarHeight);
        } else {
            rectangleDarkOverlay.set(0, 0, getWidth(), getHeight() + navBarHeight + statusBarHeight);
        }

        canvas.drawRect(rectangleDarkOverlay, darkPaint);
    }

    private void setSystemBarsHeight() {
        if (navBarHeight == -1) {
            navBarHeight = DeviceController.getNavigationBarHeight(getContext().getResources());
        }

        if (statusBarHeight == -1) {
            statusBarHeight = DeviceController.getStatusBarHeight(getContext());
        }
    }

    /**
     * Maps the frame from page coordinates to view coordinates: the image is centred in the view,
     * and one scale, image height over comicPageHeight, serves both axes. Example: a 1080x1920
     * view, a 1080x1620 image and page height 2160 give offsets 0 and 150 and scale 0.75, so a
     * frame at 100,200 sized 400x300 becomes left 75, top 300, right 375, bottom 525. A
     * comicPageHeight of zero gives an infinite scale.
     */
    private void drawTransparentRectangle() {
        float imageHeightDiff = getHeight() - imageHolder.getImageHeight();
        float topPosition = imageHeightDiff / 2;

        float imageWidthDiff = getWidth() - imageHolder.getImageWidth();
        float leftPosition = imageWidthDiff / 2;

        float heightScaledCoordinate = imageHolder.getImageHeight() / comicPageHeight;
        float widthScaledCoordinate = heightScaledCoordinate;

        float left = leftPosition + widthScaledCoordinate * frame.getLeft();
        float top = topPosition + heightScaledCoordinate * frame.getTop();
        float right = left + widthScaledCoordinate * frame.getWidth();
        float bottom = top + heightScaledCoordinate * frame.getHeight();

        if (rectangleTransparent == null) {
            rectangleTransparent = new RectF(left, top, right, bottom);
        } else {
            rectangleTransparent.set(left, top, right, bottom);
        }
        float radius = 1;
        // The blurred stroke goes down first; the SRC_OUT fill then clears everything inside the
        // rectangle, including the inner part of the stroke, so the glow shows only outside the
        // window.
        canvas.drawRoundRect(rectangleTransparent, radius, radius, paintStroke);
        canvas.drawRoundRect(rectangleTransparent, radius, radius, transparentPaint);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    public void setDrawingDarkOverlay(boolean drawingDarkOverlay) {
        isDrawingDarkOverlay = drawingDarkOverlay;
    }

    /**
     * Must be called before the flag is set, since drawTransparentRectangle reads all three values
     * without null checks.
     */
    public void fillDarkOverlayValues(Frame frame, float comicPageHeight, ImageHolder imageHolder) {
        this.frame = frame;
        this.comicPageHeight = comicPageHeight;
        this.imageHolder = imageHolder;
    }

    private void initializePaints() {
        transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        // A transparent source under SRC_OUT yields zero alpha wherever it draws, and that is what
        // punches the window.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        paintStroke = new Paint();
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(ContextCompat.getColor(getContext(), R.color.white_yellow_overlay_240));
        paintStroke.setStrokeWidth(STROKE_WIDTH);
        paintStroke.setMaskFilter(new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));

        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkPaint.setColor(ContextCompat.getColor(getContext(), R.color.dark_overlay_125));
    }

    /**
     * Erases the offscreen bitmap to transparent and does nothing before the first draw pass has
     * created it; the view is not invalidated here.
     */
    public void clearCanvas() {
        if (bitmap != null)
            bitmap.eraseColor(Color.TRANSPARENT);
    }
}
