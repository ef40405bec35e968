package com.mivenix.android.util;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zooms a thumbnail into the fullscreen pager and back. The pager, laid out over the container,
 * grows from the thumbnail's bounds to its full size while it fades in; zoomOut plays the same
 * animation backwards and then hides the pager. The state is static so that a back press or a
 * tap on the pager can zoom out to where the zoom started.
 */
public final class ZoomUtil {

    private static final long DURATION_MS = 300;

    private static boolean zoomedIn;

    /**
     * Where the pager starts from, relative to its full-size position.
     */
    private static float startTranslationX;
    private static float startTranslationY;
    private static float startScaleX;
    private static float startScaleY;

    private ZoomUtil() {
    }

    public static boolean isZoomOutRequired() {
        return zoomedIn;
    }

    public static void zoomIn(View thumb, ViewPager fullscreenPager, View container) {
        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        thumb.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds);
        startTranslationX = startBounds.left - finalBounds.left;
        startTranslationY = startBounds.top - finalBounds.top;
        startScaleX = (float) startBounds.width() / Math.max(1, finalBounds.width());
        startScaleY = (float) startBounds.height() / Math.max(1, finalBounds.height());
        zoomedIn = true;

        fullscreenPager.animate().cancel();
        fullscreenPager.setPivotX(0f);
        fullscreenPager.setPivotY(0f);
        setTransform(fullscreenPager, startTranslationX, startTranslationY, startScaleX, startScaleY, 0f);
        fullscreenPager.setVisibility(View.VISIBLE);
        fullscreenPager.animate()
                .translationX(0f).translationY(0f)
                .scaleX(1f).scaleY(1f)
                .alpha(1f)
                .setDuration(DURATION_MS)
                .start();
    }

    public static void zoomOut(ViewPager fullscreenPager) {
        zoomedIn = false;
        fullscreenPager.animate().cancel();
        fullscreenPager.animate()
                .translationX(startTranslationX).translationY(startTranslationY)
                .scaleX(startScaleX).scaleY(startScaleY)
                .alpha(0f)
                .setDuration(DURATION_MS)
                .withEndAction(() -> {
                    // A zoom-in started meanwhile keeps the pager.
                    if (!zoomedIn) {
                        fullscreenPager.setVisibility(View.GONE);
                        setTransform(fullscreenPager, 0f, 0f, 1f, 1f, 1f);
                    }
                })
                .start();
    }

    private static void setTransform(View view, float translationX, float translationY,
                                     float scaleX, float scaleY, float alpha) {
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setAlpha(alpha);
    }
}
