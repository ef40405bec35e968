/*
 * Moves the highlighted frame one step forward or back in the frames list, or zooms back to a
 * frame when no swipe is taken. Next and previous frames are found from the last frame's ordinal
 * number. Each swipe animation disables pager swiping and sets the overlay window; on the zoom
 * callback it records the new last frame and re-enables swiping.
 */
package com.mivenix.android.activity.comicreader;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.animation.Animation;

import com.mivenix.android.model.Frame;

class SwipeAnimationHelper {
    private static final String TAG = "SwipeAnimationHelper";

    enum Direction {
        LEFT, RIGHT, NONE;

        /**
         * NONE, and any value without a case, maps to NONE.
         */
        public static Direction getOppositeDirection(Direction d) {
            switch (d) {
                case RIGHT:
                    return LEFT;
                case LEFT:
                    return RIGHT;
            }

            return NONE;
        }
    }

    private FramesHolder framesHolder;
    private ComicReader comicReader;

    SwipeAnimationHelper(ComicReader comicReader, FramesHolder framesHolder) {
        this.framesHolder = framesHolder;
        this.comicReader = comicReader;
    }

    @Nullable
    Frame getNextFrame() {
        Frame currentFrame = framesHolder.getLastFrame();

        // Ordinal numbers index the frames list: with 5 frames, ordinal 3 gives frame 4 and
        // ordinal 4 gives null. A missing last frame also gives null.
        return currentFrame != null ?
                ((currentFrame.getOrdinalNumber() < framesHolder.getFrames().size() - 1) ? framesHolder.getFrame(currentFrame.getOrdinalNumber() + 1) : null)
                : null;
    }

    /**
     * A null frame is ignored. The last frame changes only when the zoom calls back, so lookups
     * made mid-animation still start from the old frame.
     */
    void animateSwipeForward(ComicReader comicReader, Frame nextFrame) {
        if (nextFrame != null) {
            comicReader.getViewPager().setSwipingEnabled(false);
            comicReader.setTransparentFrame(nextFrame);
            comicReader.getZoomAnimationHelper().animateOnSwipe(nextFrame, true, message -> {
                framesHolder.setLastFrame(nextFrame);
                comicReader.getViewPager().setSwipingEnabled(true);
                return false;
            });
        }
    }

    @Nullable
    Frame getPreviousFrame() {
        Frame currentFrame = framesHolder.getLastFrame();

        return currentFrame != null ?
                ((currentFrame.getOrdinalNumber() > 0) ? framesHolder.getFrame(currentFrame.getOrdinalNumber() - 1) : null)
                : null;
    }

    void animateSwipeBackward(ComicReader comicReader, Frame previousFrame) {
        if (previousFrame != null) {
            comicReader.setTransparentFrame(previousFrame);
            comicReader.getViewPager().setSwipingEnabled(false);
            comicReader.getZoomAnimationHelper().animateOnSwipe(previousFrame, true, message -> {
                framesHolder.setLastFrame(previousFrame);
                comicReader.getViewPager().setSwipingEnabled(true);
                return false;
            });
        }
    }

    /**
     * If the current animation is still running, the zoom waits for its end by replacing the
     * animation set's listener; otherwise it starts at once.
     */
    void animateNoSwipe(final Frame frame) {
        Log.d(TAG, "2animateOnSwipe: onNoSwipe");
        ZoomAnimationHelper helper = comicReader.getZoomAnimationHelper();

        if (helper.getCurrentAnimation().hasEnded()) {
            animateToFrame(frame);
        } else {
            Log.d(TAG, "2animateOnSwipe: helper.getAnimationSet().setAnimationListener");
            helper.getAnimationSet().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animateToFrame(frame);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    void animateToFrame(final Frame frame) {
        // Zooms over 600 ms with a callback that does nothing, so unlike the swipe methods it
        // leaves the last frame unchanged.
        comicReader.getZoomAnimationHelper().zoomToFrame(frame, 600L, new EmptyCallback());
    }

    private static class EmptyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }
}
