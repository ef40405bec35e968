/*
 * Turns raw touch events on a ComicViewPager into frame swipes, held-finger taps and two- or
 * three-finger taps, and forwards every event except pointer-down to the gesture detector once the
 * guards pass. onTouch sends ACTION_DOWN to record the origin and schedule the delayed tap,
 * ACTION_MOVE to start a swipe or follow a running one, and ACTION_UP to commit an open transition
 * or run the multi-finger animations. The isInTransition and gestureEnded flags carry swipe state
 * across events. A swipe opens a transition, a commit or revert ends the gesture, and ACTION_UP or
 * the next ACTION_DOWN clears it. Subclasses supply the frame transition, the edge reactions and
 * the tap reaction.
 */
package com.mivenix.android.activity.comicreader;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mivenix.android.model.Frame;

/**
 * A {@link View.OnTouchListener} which handles taps, multi-finger taps and horizontal swipes between frames
 * on a {@link ComicViewPager}. Touch events are also forwarded to a {@link GestureDetectorCompat}.
 */
abstract class SwipeTapGestureDetector implements View.OnTouchListener {

    private static final String TAG = "SwipeTapGestureDetector";

    /**
     * The second finger down sets twoFingersTap and the third sets threeFingersTap, so a
     * three-finger touch has both flags set.
     */
    private static final int TWO_FINGERS = 2;
    private static final int THREE_FINGERS = 3;
    private final ComicReader comicReader;
    /**
     * Package-private because tapRunnable reads them when it fires, long after the down event is
     * gone.
     */
    float downX;
    float downY;
    private GestureDetectorCompat detector;
    private ComicViewPager comicViewPager;
    /**
     * Set when a swipe starts and after each transition move, so isSwipingBackwardsHorizontally
     * can compare the current position with the previous move.
     */
    private float lastX;
    private float lastY;
    /**
     * LEFT means going to the previous frame and RIGHT to the next; ACTION_UP commits an open
     * transition in this direction.
     */
    private SwipeAnimationHelper.Direction prevDirection;

    /**
     * Dead zone in pixels on each axis: moves nearer than this to the down point leave the pending
     * tap alive.
     */
    private static final int MOVE_THRESHOLD = 10;
    private static final int LONG_PRESS_TIME = 700;
    /**
     * new Handler() binds to the constructing thread's looper, so both tap stages run on that
     * thread.
     */
    final Handler handler = new Handler();
    private boolean twoFingersTap = false;
    private boolean threeFingersTap = false;
    /**
     * Counts moves while zoomed in or while a multi-finger flag is set; at ACTION_UP, fewer than
     * 15 still treats the multi-finger touch as a tap.
     */
    private int moveCount = 0;
    /**
     * True from onSwipeStarted until a commit, revert or ACTION_UP; while it is set, moves go to
     * onTransition instead of swipe detection.
     */
    private boolean isInTransition = false;
    /**
     * Set at an edge or by a commit or revert; later moves then only cancel the tap, and ACTION_UP
     * clears it without committing.
     */
    private boolean gestureEnded = false;

    Runnable tapRunnable = new Runnable() {
        @Override
        public void run() {
            handleTap(downX, downY);
        }
    };

    /**
     * Two-stage delay: onActionDown posts this after the tap timeout, and it posts tapRunnable for
     * the rest of LONG_PRESS_TIME, so handleTap runs 700 ms after the finger went down. For
     * example, a 100 ms timeout gives 100 + 600. Both stages may be pending, which is why
     * removeLongPressCallbacks cancels both.
     */
    private Runnable onTap = () -> handler.postDelayed(tapRunnable, LONG_PRESS_TIME - ViewConfiguration.getTapTimeout());

    SwipeTapGestureDetector(GestureDetectorCompat detector, ComicViewPager comicViewPager, ComicReader comicReader) {
        this.detector = detector;
        this.comicViewPager = comicViewPager;
        this.comicReader = comicReader;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // With neither swiping nor the animation mode active, the pending tap is dropped and
        // returning false hands the event to the view's own touch handling.
        if ((!comicViewPager.isSwipingEnabled() && !comicViewPager.isInLzAnimationMode())) {
            removeLongPressCallbacks();
            return false;
        }

        // The pager is dragging on its own, so this gesture yields to it and the pending tap is
        // dropped.
        if (comicViewPager.isDragging) {
            removeLongPressCallbacks();
            return false;
        }

        boolean handled = false;
        // Masking strips the pointer index, so an extra finger reaches ACTION_POINTER_DOWN
        // whatever its index.
        final int action = e.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            // This branch only counts fingers. The event is not passed to the detector and handled
            // stays false.
            case MotionEvent.ACTION_POINTER_DOWN:
                int fingers = e.getPointerCount();
                if (fingers == TWO_FINGERS) {
                    twoFingersTap = true;
                } else if (fingers == THREE_FINGERS) {
                    threeFingersTap = true;
                }
                break;
            default:
                detector.onTouchEvent(e);
                // The unmasked action is compared here. DOWN, MOVE and UP carry no pointer index,
                // and anything else, such as pointer-up, falls to default and is reported handled.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch during a zoom animation records no new origin and schedules no
                        // tap.
                        if (comicReader.getZoomAnimationHelper().isAnimating()) {
                            break;
                        }
                        onActionDown(e);
                        handled = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Single-finger moves while not zoomed in are left to the pager and are
                        // not counted.
                        if (!comicViewPager.isZoomedIn() && !twoFingersTap && !threeFingersTap) {
                            break;
                        }
                        moveCount++;

                        // onActionMove always returns true, so any move that reaches this point is
                        // reported handled.
                        if (threeFingersTap || twoFingersTap || onActionMove(e)) handled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting before the long-press delay cancels the tap, so handleTap runs
                        // only while the finger is still down.
                        removeLongPressCallbacks();

                        if (!comicViewPager.isZoomedIn() && !twoFingersTap && !threeFingersTap) {
                            break;
                        }
                        handler.removeCallbacks(tapRunnable);
                        // Three fingers are checked first because that touch also set
                        // twoFingersTap. For example, a three-finger touch with 5 moves runs the
                        // slow animation and clears both flags.
                        if (threeFingersTap && moveCount < 15) {
                            comicViewPager.debounceSlowLzAnimation();
                            twoFingersTap = false;
                            threeFingersTap = false;
                            moveCount = 0;
                            handled = true;
                            break;
                        }
                        if (twoFingersTap && moveCount < 15) {
                            comicViewPager.debounceNormalLzAnimation();
                            twoFingersTap = false;
                            moveCount = 0;
                            handled = true;
                            break;
                        } else {
                            moveCount = 0;
                            twoFingersTap = false;
                            threeFingersTap = false;
                            onActionUpFromSwipe();
                            handled = true;
                        }
                        break;
                    default:
                        handled = true;
                        break;
                }
        }

        return handled;
    }

    private void removeLongPressCallbacks() {
        handler.removeCallbacks(tapRunnable);
        handler.removeCallbacks(onTap);
    }

    private void onActionUpFromSwipe() {
        // A gesture already ended by an edge, commit or revert needs only the reset here.
        if (gestureEnded) {
            gestureEnded = false;
        } else {
            // A transition still open at release is committed in the direction it started, with
            // the pager's lastFrame as the frame being left.
            if (isInTransition) {
                if (prevDirection == SwipeAnimationHelper.Direction.RIGHT) {
                    Frame frame = comicViewPager.swipeHelper.getNextFrame();
                    if (frame == null) {
                        return;
                    }
                    onSwipeForwardCommitted(comicViewPager.lastFrame, frame);
                } else if (prevDirection == SwipeAnimationHelper.Direction.LEFT) {
                    Frame frame = comicViewPager.swipeHelper.getPreviousFrame();
                    if (frame == null) {
                        return;
                    }
                    onSwipeBackCommitted(comicViewPager.lastFrame, frame);
                }
                isInTransition = false;
            }
            gestureEnded = false;
        }
    }

    /**
     * These down coordinates are the origin for both the tap position and the swipe deltas. A new
     * gesture clears gestureEnded: after an edge disabled swiping, the last one's ACTION_UP never
     * got here.
     */
    private void onActionDown(MotionEvent e) {
        downX = e.getX();
        downY = e.getY();
        gestureEnded = false;
        handler.postDelayed(onTap, ViewConfiguration.getTapTimeout());
    }

    private boolean onActionMove(MotionEvent e) {
        // While zooming, with swiping off, or after the gesture ended, a move only drops the
        // handleTap stage.
        if (comicReader.getZoomAnimationHelper().isAnimating())  {
            handler.removeCallbacks(tapRunnable);
        } else if (!comicReader.getViewPager().isSwipingEnabled()) {
            handler.removeCallbacks(tapRunnable);
        } else if (gestureEnded) {
            handler.removeCallbacks(tapRunnable);
        } else if (!isInTransition) {

            float moveX = e.getX();
            float moveY = e.getY();
            float diffX = moveX - downX;
            float diffY = moveY - downY;
            // Within 10 px of the down point on both axes, nothing happens and the pending tap
            // survives.
            if (Math.abs(moveX - downX) < MOVE_THRESHOLD && Math.abs(moveY - downY) < MOVE_THRESHOLD) {
                return true;
            }
            // Diagonal moves are ignored without cancelling the tap, and can still become a swipe
            // if later moves straighten out.
            if (isGestureDiagonal(diffX, diffY)) {
                return true;
            }

                // Past the dead zone and not diagonal, the touch can no longer be a tap.
                removeLongPressCallbacks();

                // A swipe needs horizontal travel of 5% of the image width, for example 40 px on
                // an 800 px image.
                float swipeDetectorMinimumSlope = comicViewPager.getImageWidth() * 0.05f;

                if (isSwipeGestureStarted(diffX, diffY, swipeDetectorMinimumSlope)) {
                    lastX = moveX;
                    lastY = moveY;
                    // If the finger moved right, the swipe goes back to the previous frame; if
                    // left, forward to the next. A missing neighbour is an edge, and gestureEnded
                    // stops later moves from trying again.
                    if (diffX > 0) {
                        Frame frame = comicViewPager.swipeHelper.getPreviousFrame();
                        if (frame == null) {
                            onStartEdgeReached();
                            gestureEnded = true;
                        } else {
                            this.onSwipeStarted(SwipeAnimationHelper.Direction.LEFT, frame);
                        }
                    } else {
                        Frame frame = comicViewPager.swipeHelper.getNextFrame();
                        if (frame == null) {
                            onEndEdgeReached();
                            gestureEnded = true;
                        } else {
                            this.onSwipeStarted(SwipeAnimationHelper.Direction.RIGHT, frame);
                        }
                    }
                }
            }
            else {
                onTransition(e);
            }
        return true;
    }

    private boolean isSwipeGestureStarted(float diffX, float diffY, float swipeDetectorMinimumSlope) {
        // This reduces to |diffX| being above both the slope and |diffY|. For example, with a
        // slope of 40, diffX -50 and diffY 10 start a forward swipe, while diffX 30 never does.
        return (Math.abs(diffX) > swipeDetectorMinimumSlope || Math.abs(diffY) > swipeDetectorMinimumSlope)
                && Math.abs(diffX) > Math.abs(diffY) && !(Math.abs(diffX) < swipeDetectorMinimumSlope);
    }

    private void onTransition(MotionEvent e) {
        float moveX = e.getX();
        float moveY = e.getY();
        // These deltas are down minus move, the opposite sign of onActionMove, so a positive diffX
        // means the finger is now left of where it went down.
        float diffY = downY - moveY;
        float diffX = downX - moveX;
        float imageHeight = comicViewPager.getImageHeight();
        float pageHeight = comicViewPager.reader.getComicPageHeight();
        float zoomFactor = comicReader.getZoomAnimationHelper().getZoomFactor();
        // The commit threshold scales with frame width and zoom. For example, image height 1000,
        // page height 2000 and zoom factor 2 give 1.0, and a 300 px wide frame then needs 150 px
        // of travel.
        float zoomMinimumSlope = imageHeight / pageHeight * zoomFactor;
        float swipeMinimumSlope = comicViewPager.lastFrame.getWidth() * zoomMinimumSlope / 2;
        this.detectSwipeDirection(comicViewPager.lastFrame, moveX, diffX, diffY, swipeMinimumSlope);
        // These are updated after detection, so the reversal check compares with the previous move
        // rather than this one.
        lastX = moveX;
        lastY = moveY;
    }

    private void onSwipeStarted(SwipeAnimationHelper.Direction direction, Frame previousFrame) {
        // The animation is stopped and the bottom sheet hidden before the frame transition begins.
        comicReader.stopLzAnimation();
        comicReader.hideBottomSheet();

        this.prevDirection = direction;
        this.isInTransition = true;

        startFrameTransition(previousFrame, new EmptyCallback());
    }

    /**
     * Handed to startFrameTransition when a swipe needs no completion handling; it returns false
     * for every message.
     */
    private static class EmptyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    }

    /**
     * Called when a rightward finger move finds no previous frame.
     */
    abstract void onStartEdgeReached();

    /**
     * Receives the down coordinates once the finger has stayed down for LONG_PRESS_TIME without
     * starting a swipe.
     */
    abstract void handleTap(float x, float y);

    /**
     * Begins moving to frame, the neighbour chosen from the swipe direction.
     */
    abstract void startFrameTransition(Frame frame, Handler.Callback callback);

    /**
     * Called when a leftward finger move finds no next frame.
     */
    abstract void onEndEdgeReached();

    /**
     * Each default implementation ends the gesture: the transition is cleared and gestureEnded
     * blocks further moves until ACTION_UP or the next ACTION_DOWN resets it.
     */
    void onSwipeForwardCommitted(Frame lastFrame, Frame nextFrame) {
        onGestureDetected();
    }

    void onSwipeBackCommitted(Frame lastFrame, Frame previousFrame) {
        onGestureDetected();
    }

    void revertFrame(Frame frame) {
        onGestureDetected();
    }

    private void onGestureDetected() {
        isInTransition = false;
        gestureEnded = true;
    }

    private boolean isGestureDiagonal(float diffX, float diffY) {
        // A move counts as diagonal when the larger axis is less than twice the smaller. For
        // example, diffX 30 and diffY 20 give 15 < 20, which is diagonal; diffX 30 and diffY 10
        // give 15 < 10, which fails, so the move is horizontal.
        return (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) / 2 < Math.abs(diffX))
                ||
                (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) / 2 < Math.abs(diffY));
    }

    private void detectSwipeDirection(Frame frame, float moveX, float diffX, float diffY, float swipeMinimumSlope) {

        // if swipe is horizontal
        if (Math.abs(diffX) > Math.abs(diffY)) {
            // Travel beyond the zoom-scaled threshold commits. Below it, a move that reverses
            // against the last position reverts. Vertical-dominant moves do nothing.
            if (Math.abs(diffX) > swipeMinimumSlope) {
                if (diffX > 0) {
                    Frame nextFrame = comicViewPager.swipeHelper.getNextFrame();
                    if (nextFrame != null) {
                        onSwipeBackCommitted(frame, nextFrame);
                    }
                } else {
                    Frame previousFrame = comicViewPager.swipeHelper.getPreviousFrame();
                    if (previousFrame != null) {
                        onSwipeForwardCommitted(frame, previousFrame);
                    }
                }
            } else if (isSwipingBackwardsHorizontally(moveX)) {
                if (diffX > 0) {
                    Frame nextFrame = comicViewPager.swipeHelper.getNextFrame();
                    if (nextFrame != null) {
                        revertFrame(nextFrame);
                    }
                } else {
                    Frame previousFrame = comicViewPager.swipeHelper.getPreviousFrame();
                    if (previousFrame != null) {
                        revertFrame(previousFrame);
                    }
                }
            }
        }
    }

    private boolean isSwipingBackwardsHorizontally(float moveX) {
        // Reversal means the finger moves against the swipe: rightward during a RIGHT swipe,
        // leftward during a LEFT one. For example, RIGHT with lastX 200 and moveX 210 counts as
        // backwards.
        return (prevDirection == SwipeAnimationHelper.Direction.RIGHT && moveX > lastX)
               || (prevDirection == SwipeAnimationHelper.Direction.LEFT && moveX < lastX);
    }

    /**
     * Both flags stay set until the multi-finger touch's ACTION_UP gets past the early guards and
     * clears them.
     */
    boolean getTwoFingersTap() {
        return twoFingersTap;
    }

    boolean getThreeFingersTap() {
        return threeFingersTap;
    }
}
