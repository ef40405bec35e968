/*
 * Shows a comic as swipeable pages and handles touches on them: taps find the frame or speech
 * bubble under the finger, double actions zoom into or out of a frame, and edge swipes move to the
 * neighbouring page with zoom animations. It also runs an automatic Lz playback that zooms frame
 * by frame, fills the bottom sheet and plays each bubble's audio, then moves on to the next page.
 * Every step is an asynchronous chain of Handler callbacks passed to the reader's zoom animation
 * helper and audio player. Shared fields tie the chain together: lastFrame, isZoomedIn and
 * inLzAnimationMode are read and rewritten at each step, and inLzAnimationMode is checked between
 * steps so a stop request cuts the chain. initialize must run before setupGestureDetector, since
 * the gesture handlers use reader and swipeHelper.
 */
package com.mivenix.android.activity.comicreader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import com.mivenix.android.DeviceController;
import com.mivenix.android.activity.comicreader.bottom_sheet.BottomSheetView;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.ComicReaderPage;
import com.mivenix.android.model.Frame;
import com.mivenix.android.storage.AudioHelper;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.SwipeableViewPager;
import com.mivenix.android.ui.controls.image.LoadableImageView;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

public class ComicViewPager extends SwipeableViewPager
        implements GestureDetector.OnGestureListener, FramesHolder, ImageHolder {

    private static final String TAG = ComicViewPager.class.getSimpleName();
    /**
     * Duration in milliseconds of a single zoom in or out started by a tap, an edge swipe or
     * playback entering a frame.
     */
    private static final long SINGLE_TAB_ANIM_DURATION = 900L;
    /**
     * Duration of each zoom step between frames during Lz playback.
     */
    private static final long FRAME_ANIM_DURATION = 600L;
    /**
     * Share of the view's width and of its height that a scaled frame must both exceed to count as
     * big; big frames are not returned by the frame hit tests.
     */
    private static final double BIG_FRAME_PERCENT = 0.95;
    /**
     * Pause after a bubble's audio ends before the next bubble, and before playback restarts on a
     * new page.
     */
    private static final long BETWEEN_BUBBLE_DURATION = 1000L;
    /**
     * Wait spent on a frame that has no bubbles before playback moves on.
     */
    private static final long NO_BUBBLE_DURATION = 3000L;
    private static final long DEBOUNCE_DURATION = 500L;

    /**
     * Image views are found with findViewWithTag using this prefix followed by the page position,
     * so the adapter must tag its image views the same way.
     */
    public static final String COMIC_IMAGE_VIEW_TAG_PREFIX = "comicImageView";

    private Debouncer debouncer = new Debouncer();
    ComicReader reader;
    public ComicReaderPage currentPage;
    /**
     * Frame that zoom, hit tests and playback currently work on; it is cleared on every page
     * change and defaults to the page's first frame when a zoom needs one.
     */
    @Nullable
    public Frame lastFrame;
    private SwipeTapGestureDetector swipeTapGestureDetector;
    SwipeAnimationHelper swipeHelper;
    /**
     * True only while the pager reports SCROLL_STATE_DRAGGING; settling and idle both reset it.
     */
    public boolean isDragging;
    /**
     * Image file paths indexed by pager position; getFrameImage reads from it, and its size marks
     * the last page for playback.
     */
    List<String> imagePaths;
    private AudioHelper.VelocityType velocityType;
    /**
     * Set when a zoom-in animation completes and cleared when zooming out; it picks which hit-test
     * geometry is used and whether playback must zoom in first.
     */
    public boolean isZoomedIn;
    /**
     * True while Lz playback runs; each asynchronous step checks it, so clearing it ends the chain
     * at the next step.
     */
    boolean inLzAnimationMode;
    /**
     * Reused rectangles: rectangleSrc holds the pager's bounds, and rectangleDest holds those
     * bounds mapped through the current zoom matrix. rectangleDest keeps its last value between
     * calls.
     */
    private RectF rectangleSrc;
    private RectF rectangleDest;
    /**
     * Captured once at construction and passed as the time to the zoom AnimationSet when reading
     * its transformation in the zoomed-in hit tests.
     */
    private long currentTime = new Date().getTime();


    public ComicViewPager(Context context) {
        super(context);
    }

    public ComicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts on the first page of the reader's list. When the list is null, currentPage and
     * swipeHelper stay null, and later calls that use them cannot run.
     */
    public void initialize(ComicReader reader) {
        this.reader = reader;
        addOnPageChangeListener();
        if (reader.getComicReaderPages() != null) {
            currentPage = reader.getComicReaderPages().get(0);
            swipeHelper = new SwipeAnimationHelper(reader, this);
        }
    }

    private void addOnPageChangeListener() {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                reader.setToolbarSubtitle();
                if (!inLzAnimationMode) {
                    reader.showToolbar();
                }
                reader.hideBottomSheet();
                reader.invalidateZoomAnimationHelper();
                lastFrame = null;
                PagerAdapter adapter = getAdapter();
                if (adapter != null) {
                    // In preview or demo mode the last adapter position is not a reader page, so
                    // currentPage stays on the previous page and nothing is saved. For example,
                    // with 10 adapter pages, selecting position 9 returns here.
                    if ((reader.isEntitlementPreview() || reader.isDemo()) && position >= adapter.getCount() - 1) {
                        return;
                    }
                    currentPage = reader.getComicReaderPages().get(position);
                    // Persists the page key so the reader can reopen at this page.
                    UserSharedPreferences.saveLastPage(getContext(), currentPage.getPageKey());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else {
                    isDragging = false;
                }
            }
        });
    }

    /**
     * Wraps this pager's GestureDetector callbacks in a SwipeTapGestureDetector whose overrides
     * turn swipes into frame-to-frame animations and edge swipes into page changes. Each override
     * does nothing while swiping is disabled, so input is ignored during a running animation.
     */
    public void setupGestureDetector() {
        GestureDetectorCompat detector = new GestureDetectorCompat(getContext(), this);
        swipeTapGestureDetector = new SwipeTapGestureDetector(detector, this, reader) {

            @Override
            protected void revertFrame(Frame frame) {
                if (isSwipingEnabled()) {
                    super.revertFrame(frame);
                    swipeHelper.animateNoSwipe(frame);
                }
            }

            @Override
            protected void onSwipeForwardCommitted(final Frame lzButtonFrame, final Frame swipeFrame) {
                if (isSwipingEnabled()) {
                    super.onSwipeForwardCommitted(lzButtonFrame, swipeFrame);
                    swipeHelper.animateSwipeBackward(ComicViewPager.this.reader, swipeFrame);
                }
            }

            @Override
            protected void onSwipeBackCommitted(final Frame lzButtonFrame, final Frame swipeFrame) {
                if (isSwipingEnabled()) {
                    super.onSwipeBackCommitted(lzButtonFrame, swipeFrame);
                    swipeHelper.animateSwipeForward(ComicViewPager.this.reader, swipeFrame);
                }
            }

            @Override
            void onStartEdgeReached() {
                if (isSwipingEnabled()) {
                    reader.hideBottomSheet();
                    if (reader.previousPageAvailable()) {
                        setSwipingEnabled(false);
                        zoomInToFirstFrame(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                setSwipingEnabled(true);
                                isZoomedIn = false;
                                goToPage(getCurrentItem() - 1);
                                zoomInToFrameAnimated(getFrames().get(getFrameSize() - 1), new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        return false;
                                    }
                                });
                                reader.setTransparentFrame(getFrames().get(getFrameSize() - 1));
                                return false;
                            }
                        });
                    }
                }
            }

            @Override
            void onEndEdgeReached() {
                if (isSwipingEnabled()) {
                    setSwipingEnabled(false);
                    reader.hideBottomSheet();
                    if (hasNextPage()) {
                        zoomInToFirstFrame(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                setSwipingEnabled(true);
                                isZoomedIn = false;
                                goToPage(getCurrentItem() + 1);
                                zoomInToFrameAnimated(getFrames().get(0), new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        return false;
                                    }
                                });
                                reader.setTransparentFrame(getFrames().get(0));
                                return false;
                            }
                        });
                    } else if (hasNextOrAddedPage()) {
                        zoomInToFirstFrame(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                setSwipingEnabled(true);
                                isZoomedIn = false;
                                goToPage(getCurrentItem() + 1);
                                if (!reader.isOrientationPortrait()) {
                                    reader.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                                return false;
                            }
                        });
                    } else {
                        setSwipingEnabled(true);
                    }
                }
            }

            @Override
            void startFrameTransition(Frame frame, Handler.Callback callback) {
                if (isSwipingEnabled()) {
                    reader.getZoomAnimationHelper().animateOnSwipe(frame, false, callback);
                }
            }

            @Override
            void handleTap(float x, float y) {
                if (isSwipingEnabled()
                        && !reader.getZoomAnimationHelper().isAnimating()
                        && (DeviceController.isTablet(getContext()) || isZoomedIn)) {
                    handleBubbleTap(x, y);
                }
            }
        };
        setOnTouchListener(swipeTapGestureDetector);
    }

    /**
     * True when the reader's page list has an entry after the current item.
     */
    boolean hasNextPage() {
        return getCurrentItem() + 1 < reader.getComicReaderPages().size();
    }

    /**
     * Allows one position past the reader's list, the extra page added after the last comic page.
     * For example, size 5 and current item 4 gives 5 < 6, so true.
     */
    boolean hasNextOrAddedPage() {
        return getCurrentItem() + 1 < reader.getComicReaderPages().size() + 1;
    }

    /**
     * Moves the pager. currentPage is normally refreshed by the page-change listener that
     * setCurrentItem triggers.
     */
    void goToPage(int pagePosition) {
        setCurrentItem(pagePosition);
        if (reader.getComicReaderPages().size() < getCurrentItem()) {
            currentPage = reader.getComicReaderPages().get(getCurrentItem());
        }
    }

    @Override
    public float getImageWidth() {
        float imageWidth = 0;
        LoadableImageView imageView = getImageView();
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                imageWidth = drawable.getIntrinsicWidth();
            }
        }
        return imageWidth;
    }

    @Override
    public float getImageHeight() {
        float imageHeight = 0;
        LoadableImageView imageView = getImageView();
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                imageHeight = drawable.getIntrinsicHeight();
            }
        }
        return imageHeight;
    }

    @Override
    public View getDarkOverlay() {
        return (reader.getDarkOverlay());
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return swipeTapGestureDetector.getTwoFingersTap() || swipeTapGestureDetector.getThreeFingersTap() || reader.onSingleTap(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}


    /**
     * Acts only on a bubble that belongs to lastFrame, compared by frame key. The reader's Wi-Fi
     * check decides whether the bubble is circled and saved as a note.
     */
    void handleBubbleTap(float x, float y) {
        if (lastFrame == null) {
            return;
        }
        Bubble bubble = isBubbleClicked(x, y);
        if (bubble == null || !bubble.getFrameKey().equals(lastFrame.getFrameKey())) {
            Log.d(TAG, "nothing found");
            return;
        }

        boolean wifiStateOk = reader.checkWifiAndAsk();
        if (wifiStateOk) {
            reader.drawCircle(bubble);
            reader.saveNote(bubble);
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Animates out of lastFrame and locks portrait on completion. Swiping comes back only if Lz
     * playback is not running, so playback keeps control of input.
     */
    private void zoomOutLastFrame() {
        setSwipingEnabled(false);
        reader.getZoomAnimationHelper().animateZoom(lastFrame, SINGLE_TAB_ANIM_DURATION,
                false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        reader.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isZoomedIn = false;
                        if (!inLzAnimationMode) {
                            setSwipingEnabled(true);
                        }
                        return false;
                    }
                });
    }

    /**
     * Falls back to the page's first frame when none is set, then animates it with the zoom flag
     * false. Swiping is re-enabled before the caller's callback runs, because the edge-swipe
     * callbacks then change page.
     */
    void zoomInToFirstFrame(final Handler.Callback callback) {
        if (lastFrame == null) {
            lastFrame = getFrames().get(0);
        }
        setSwipingEnabled(false);
        reader.getZoomAnimationHelper().animateZoom(lastFrame, SINGLE_TAB_ANIM_DURATION,
                false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        setSwipingEnabled(true);
                        callback.handleMessage(new Message());
                        return false;
                    }
                });
    }

    /**
     * Sets lastFrame before the animation starts. The caller's callback runs before isZoomedIn
     * becomes true, so code inside it still sees the old zoom state.
     */
    private void zoomInToFrame(final Frame frame, final long animDuration, final Handler.Callback callback) {
        setSwipingEnabled(false);
        lastFrame = frame;
        reader.getZoomAnimationHelper().animateZoom(frame, animDuration, true,
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        callback.handleMessage(new Message());
                        isZoomedIn = true;
                        setSwipingEnabled(true);
                        reader.unlockScreenRotation();
                        return false;
                    }
                });
    }

    void zoomInToFrameAnimated(final Frame frame, final Handler.Callback callback) {
        zoomInToFrame(frame, SINGLE_TAB_ANIM_DURATION, callback);
    }

    /**
     * The playback start goes through debouncer with DEBOUNCE_DURATION; the pace chosen here is
     * stored in velocityType, and playBubbleSequence reads it for every bubble.
     */
    void debounceSlowLzAnimation() {
        debouncer.debounce(new Runnable() {
            @Override
            public void run() {
                velocityType = AudioHelper.VelocityType.SLOW;
                toggleLzAnimation();
            }
        }, DEBOUNCE_DURATION);
    }

    void debounceNormalLzAnimation() {
        debouncer.debounce(new Runnable() {
            @Override
            public void run() {
                velocityType = AudioHelper.VelocityType.NORMAL;
                toggleLzAnimation();
            }
        }, DEBOUNCE_DURATION);
    }

    /**
     * Stops playback when it runs. Otherwise it resumes at lastFrame's ordinal only while zoomed
     * into that frame, and starts from frame 0 in every other case.
     */
    private void toggleLzAnimation() {
        if (stopLzAnimationIfNeeded()) {
            setSwipingEnabled(true);
        } else if (lastFrame == null) {
            startLzPlaybackAt(0);
        } else if (isZoomedIn) {
            startLzPlaybackAt(lastFrame.getOrdinalNumber());
        } else {
            startLzPlaybackAt(0);
        }
    }

    @Nullable
    public Bubble isBubbleClicked(float x, float y) {

        if (getImageView() == null) {
            return null;
        }

        float imageAreaXOffset = (getWidth() - getImageWidth()) / 2.0f;
        float imageAreaYOffset = (getHeight() - getImageHeight()) / 2.0f;

        return isZoomedIn
                ? findBubbleZoomedIn(x, y, imageAreaXOffset, imageAreaYOffset)
                : findBubbleZoomedOut(x, y, imageAreaXOffset, imageAreaYOffset);

    }

    /**
     * Works in fractions of the displayed image. transformationRatio converts comic-page units
     * into drawable pixels, and bubble positions are relative to their frame. Example: image
     * height 1000 and page height 2000 give ratio 0.5. Frame left 400 becomes 200, bubble left 100
     * becomes 50 + 200 = 250, and over an image width of 800 that is 0.3125. A click at x = 140 +
     * 260 gives 0.325, which is past that left edge.
     */
    private Bubble findBubbleZoomedOut(float x, float y, float imageAreaXOffset, float imageAreaYOffset) {

        float transformationRatio = getImageHeight() / reader.getComicPageHeight();
        float relativeClickPositionX = (x - imageAreaXOffset) / getImageWidth();
        float relativeClickPositionY = (y - imageAreaYOffset) / getImageHeight();

        List<Frame> frames = getFrames();
        int framesSize = frames.size();
        for (int i = 0; i < framesSize; i++) {

            Frame frame = frames.get(i);
            float frameAbsoluteLeft = frame.getLeft() * transformationRatio;
            float frameAbsoluteTop = frame.getTop() * transformationRatio;

            List<Bubble> bubbles = frame.getBubbles();
            // A frame with no bubble list ends the whole search with null, so frames after it are
            // not checked.
            if (bubbles == null) {
                return null;
            }

            int bubbleSize = bubbles.size();
            for (int j = 0; j < bubbleSize; j++) {

                Bubble bubble = bubbles.get(j);
                float bubbleAbsoluteLeft = bubble.getLeft() * transformationRatio + frameAbsoluteLeft;
                float bubbleAbsoluteTop = bubble.getTop() * transformationRatio + frameAbsoluteTop;

                float bubbleLeft = bubbleAbsoluteLeft / getImageWidth();
                float bubbleTop = bubbleAbsoluteTop / getImageHeight();

                float bubbleRight = (bubbleAbsoluteLeft + bubble.getWidth() * transformationRatio) / getImageWidth();
                float bubbleBottom = (bubbleAbsoluteTop + bubble.getHeight() * transformationRatio) / getImageHeight();

                boolean isBubbleClicked = bubbleLeft < relativeClickPositionX
                        && bubbleRight > relativeClickPositionX
                        && bubbleTop < relativeClickPositionY
                        && bubbleBottom > relativeClickPositionY;

                if (isBubbleClicked) {
                    // A zoomed-out hit also makes the bubble's frame the current frame.
                    lastFrame = frame;
                    return fixBubbleTexts(bubble);
                }

            }
        }

        return null;

    }

    /**
     * Removes every trailing newline from both texts and writes them back into the same bubble
     * object, for example "Hi\n\n" becomes "Hi". Both texts must be non-null.
     */
    private Bubble fixBubbleTexts(Bubble bubble) {
        String text1 = bubble.getText1();
        String text2 = bubble.getText2();
        while (text1.endsWith("\n")) {
            text1 = text1.substring(0, text1.length() - 1);
        }
        while (text2.endsWith("\n")) {
            text2 = text2.substring(0, text2.length() - 1);
        }
        bubble.setText1(text1);
        bubble.setText2(text2);
        return bubble;
    }

    /**
     * Reads the zoom AnimationSet's transformation at currentTime and maps the pager's bounds
     * through its matrix. zoomRatio is the mapped width over the original width, for example 2160
     * / 1080 = 2. Letterbox margins grow by that ratio and are removed from the mapped rectangle,
     * so clicks and bubbles are measured against the zoomed image itself. With no AnimationSet,
     * the ratio is 1 and the last mapped rectangle is reused; null is returned if there has never
     * been one.
     */
    private Bubble findBubbleZoomedIn(float x, float y, float imageAreaXOffset, float imageAreaYOffset) {

        Transformation transformation = new Transformation();
        AnimationSet as = reader.getZoomAnimationHelper().getAnimationSet();
        float zoomRatio;
        if (as == null) {
            zoomRatio = 1.0f;
        } else {
            as.getTransformation(currentTime, transformation);
            mapRectangles(transformation.getMatrix());
            zoomRatio = rectangleDest.width() / rectangleSrc.width();
        }
        if (rectangleDest == null) {
            return null;
        }
        float rectangleDestLeft = rectangleDest.left;
        float rectangleDestTop = rectangleDest.top;
        float rectangleDestWidth = rectangleDest.width() - 2 * imageAreaXOffset * zoomRatio;
        float rectangleDestHeight = rectangleDest.height() - 2 * imageAreaYOffset * zoomRatio;
        float relativeClickPositionX = (x - imageAreaXOffset * zoomRatio - rectangleDestLeft) / rectangleDestWidth;
        float relativeClickPositionY = (y - imageAreaYOffset * zoomRatio - rectangleDestTop) / rectangleDestHeight;

        // The page-to-screen scale now comes from the zoomed image height instead of the drawable
        // height.
        float transformationRatio = rectangleDestHeight / reader.getComicPageHeight();

        List<Frame> frames = getFrames();
        int size = frames.size();
        for (int i = 0; i < size; i++) {
            Frame frame = frames.get(i);
            float frameAbsoluteLeft = frame.getLeft() * transformationRatio;
            float frameAbsoluteTop = frame.getTop() * transformationRatio;
            List<Bubble> bubbles = frame.getBubbles();
            if (bubbles == null) {
                return null;
            }
            int bubblesSize = bubbles.size();
            for (int j = 0; j < bubblesSize; j++) {
                Bubble bubble = bubbles.get(j);
                float bubbleAbsoluteLeft = bubble.getLeft() * transformationRatio + frameAbsoluteLeft;
                float bubbleAbsoluteTop = bubble.getTop() * transformationRatio + frameAbsoluteTop;
                float bubbleLeft = bubbleAbsoluteLeft / rectangleDestWidth;
                float bubbleTop = bubbleAbsoluteTop / rectangleDestHeight;
                float bubbleRight = (bubbleAbsoluteLeft + bubble.getWidth() * transformationRatio) / rectangleDestWidth;
                float bubbleBottom = (bubbleAbsoluteTop + bubble.getHeight() * transformationRatio) / rectangleDestHeight;
                boolean isBubbleClicked = bubbleLeft < relativeClickPositionX
                        && bubbleRight > relativeClickPositionX
                        && bubbleTop < relativeClickPositionY
                        && bubbleBottom > relativeClickPositionY;
                if (isBubbleClicked) {
                    return fixBubbleTexts(bubble);
                }

            }
        }

        return null;

    }

    /**
     * Maps the pager's current bounds (left, top, right, bottom in its parent) through m into
     * rectangleDest, creating either rectangle on first use.
     */
    private void mapRectangles(Matrix m) {
        if (rectangleDest == null) {
            rectangleDest = new RectF();
        }
        if (rectangleSrc == null) {
            rectangleSrc = new RectF(getLeft(), getTop(), getRight(), getBottom());
        } else {
            rectangleSrc.set(getLeft(), getTop(), getRight(), getBottom());
        }
        m.mapRect(rectangleDest, rectangleSrc);
    }

    public boolean isZoomedIn() {
        return isZoomedIn;
    }

    public void setZoomedIn(boolean isZoomedIn) {
        this.isZoomedIn = isZoomedIn;
    }

    /**
     * Resumes playback at the frame in lastFrame and does nothing when no frame is set.
     */
    public void startLzAnimation() {
        if (lastFrame != null) {
            startLzPlaybackAt(lastFrame.getOrdinalNumber());
        }
    }

    /**
     * Starts playback at a frame index of the current page: it marks the play button, keeps the
     * screen awake and sets inLzAnimationMode. The index must be below the page's frame count,
     * otherwise nothing is played even though the mode stays on.
     */
    void startLzPlaybackAt(int startFrameNumber) {
        reader.getBottomSheetView().setLzButtonColored(true);
        reader.getBottomSheetView().updateLzPlayButtonDrawable();
        reader.disableScreenDimming();
        inLzAnimationMode = true;

        // go to the next page if there are no frames
        while (currentPage.getFrames().isEmpty() && getCurrentItem() < getChildCount()) {
            if (getCurrentItem() == (getChildCount() - 1)) {
                return;
            } else {
                goToPage(getCurrentItem() + 1);
            }
        }

        // check if the requested frame exists on the current page
        if (startFrameNumber < currentPage.getFrames().size()) {
            final Frame playedFrame = currentPage.getFrames().get(startFrameNumber);
            reader.setTransparentFrame(playedFrame);

            // When already zoomed in the audio starts at once; otherwise it starts after the zoom
            // into the frame finishes.
            if (isZoomedIn) {
                playAudioAndLzPlay(playedFrame, startFrameNumber);
            } else {
                zoomInToFrameAnimated(playedFrame, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        playAudioAndLzPlay(playedFrame, startFrameNumber);
                        return false;
                    }
                });
            }

        }
    }

    /**
     * Plays the frame's bubbles, starting from the bubble shown in the bottom sheet, then chains
     * the frame sequence from this frame to the next. When the page's frames are done, the
     * end-of-page handling runs.
     */
    private void playAudioAndLzPlay(final Frame playedFrame, final int startNumberFinal) {

        int bubbleStartPos = getLastBubbleIndexInFrame(playedFrame);

        playBubbleSequence(playedFrame.getBubbles(), bubbleStartPos, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                final int frameFromPos = startNumberFinal;
                final int frameToPos = startNumberFinal + 1;

                playFramesSequence(frameFromPos, frameToPos, currentPage.getFrames(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {

                        setZoomedIn(false);
                        // On the last image path, a preview stops playback and moves to the next
                        // pager item; a full comic hides the sheet and stops. Either way portrait
                        // is locked.
                        if (getCurrentItem() + 1 == imagePaths.size()) {
                            if (reader.isEntitlementPreview()) {
                                stopLzAnimationIfNeeded();
                                setSwipingEnabled(true);
                                setCurrentItem(getCurrentItem() + 1);
                            } else {
                                reader.getBottomSheetView().hide();
                                stopLzAnimation();
                            }
                            reader.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        } else {
                            setCurrentItem(getCurrentItem() + 1);

                            // The page-change listener has replaced currentPage, so these are the
                            // new page's frames. After BETWEEN_BUBBLE_DURATION, playback restarts
                            // at frame 0 only if it was not stopped in the meantime.
                            List<Frame> frames = currentPage.getFrames();
                            if (frames != null && !frames.isEmpty()) {
                                lastFrame = frames.get(0);
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // runs once asynchronously after delay
                                        handler.removeCallbacks(this);
                                        if (inLzAnimationMode) {
                                            startLzPlaybackAt(0);
                                        }
                                    }
                                }, BETWEEN_BUBBLE_DURATION); // delay 1s

                            }
                        }

                        return false;
                    }
                });

                return false;
            }

        });
    }

    /**
     * Returns the index in this frame of the bubble currently shown in the visible bottom sheet,
     * so playback resumes there. It is 0 when the sheet is hidden or the bubble is not in this
     * frame.
     */
    private int getLastBubbleIndexInFrame(Frame frame) {
        int bubbleStartPos = 0;
        BottomSheetView bottomSheetView = reader.getBottomSheetView();
        if (bottomSheetView.isVisible()) {
            String lastBubbleKey = bottomSheetView.getBubble().getBubbleKey();

            List<Bubble> bubbles = frame.getBubbles();

            int sizeBubbles = bubbles.size();
            for (int i = 0; i < sizeBubbles; i++) {
                if (bubbles.get(i).getBubbleKey().equals(lastBubbleKey)) {
                    bubbleStartPos = i;
                    break;
                }
            }

        }
        return bubbleStartPos;
    }

    /**
     * Recursive playback across one page's frames. When frameToPos equals the frame count, it only
     * animates out of lastFrame and calls the callback. Otherwise it animates out of frameFrom,
     * zooms into frameTo and plays its bubbles from 0. It then either animates out of the final
     * frame and calls the callback, or recurses with the next pair. For example, with 3 frames,
     * (0,1) leads to (1,2), and since 2 is the last index the sequence finishes there.
     */
    void playFramesSequence(final int frameFromPos, final int frameToPos, final List<Frame> frames, final Handler.Callback callback) {
        if (!inLzAnimationMode) {
            return;
        }

        if (frameToPos == frames.size()) {
            reader.getZoomAnimationHelper().animateZoom(lastFrame, FRAME_ANIM_DURATION, false, callback);
        } else {

            final Frame frameFrom = frames.get(frameFromPos);
            final Frame frameTo = frames.get(frameToPos);

            reader.getZoomAnimationHelper().animateZoom(frameFrom, FRAME_ANIM_DURATION, false, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    reader.setTransparentFrame(frameTo);
                    isZoomedIn = false;
                    // Stop point between the zoom-out and the zoom-in; if playback was stopped
                    // meanwhile, the chain ends here without reaching the callback.
                    if (!inLzAnimationMode) {
                        return false;
                    }

                    reader.getZoomAnimationHelper().animateZoom(frameTo, FRAME_ANIM_DURATION, true, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            lastFrame = frameTo;
                            isZoomedIn = true;

                            playBubbleSequence(frameTo.getBubbles(), 0, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message message) {

                                    if (frameToPos == frames.size() - 1) {
                                        reader.getZoomAnimationHelper().animateZoom(frameTo, FRAME_ANIM_DURATION, false, callback);
                                    } else {
                                        playFramesSequence(frameToPos, frameToPos + 1, frames, callback);
                                    }
                                    return false;
                                }
                            });

                            return false;
                        }

                    });


                    return false;
                }
            });
        }
    }

    /**
     * Plays bubbles one at a time: it fills the bottom sheet, plays the audio at the chosen pace,
     * waits BETWEEN_BUBBLE_DURATION and recurses with the next index. Reaching the list size calls
     * the callback. A null or empty list hides the sheet and calls the callback after
     * NO_BUBBLE_DURATION. The chain ends silently if playback is stopped.
     */
    void playBubbleSequence(final List<Bubble> bubbles, final int bubbleIndex, final Handler.Callback callback) {
        if (!inLzAnimationMode) {
            return;
        }
        final BottomSheetView bottomSheetView = reader.getBottomSheetView();

        if (bubbles != null && !bubbles.isEmpty()) {

            if (bubbleIndex == bubbles.size()) {
                // all bubbles of the frame have been played
                callback.handleMessage(new Message());
            } else {
                if (bottomSheetView.isVisible()) {
                    bottomSheetView.enableDisableBottomControls(false);
                } else {
                    bottomSheetView.show();
                    bottomSheetView.enableAnimateButtons();
                    bottomSheetView.enableDisableBottomControls(false);
                }

                final Bubble bubble = bubbles.get(bubbleIndex);
                // The sheet shows the bubble in the reader's main language when the reader's
                // current language equals the title's first language code.
                if (bottomSheetView.isVisible()) {
                    boolean mainLanguage = reader.getLang().equals(reader.getComicReaderTitle().getLanguageCode1());
                    bottomSheetView.fill(bubble, mainLanguage);
                }

                AudioHelper.VelocityType pacing = (velocityType == AudioHelper.VelocityType.SLOW) ? AudioHelper.VelocityType.SLOW
                        : AudioHelper.VelocityType.NORMAL;

                reader.playAudio(bubble, pacing, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // runs once asynchronously after delay
                                handler.removeCallbacks(this);
                                playBubbleSequence(bubbles, bubbleIndex + 1, callback);
                            }
                        }, BETWEEN_BUBBLE_DURATION); // delay 1s
                        return false;
                    }
                });
            }
        } else {
            bottomSheetView.hide();

            final Handler handler = new Handler();
            handler.postDelayed(new CustomRunnable(handler, callback), NO_BUBBLE_DURATION);
        }
    }

    @Override
    @Nullable
    public Frame getLastFrame() {
        return lastFrame;
    }

    @Override
    public void setLastFrame(Frame lastFrame) {
        if (lastFrame == null) {
            Log.d(TAG, "setLastFrame: lastFrame = null");
        }
        this.lastFrame = lastFrame;
    }

    @Override
    public List<Frame> getFrames() {
        // An empty list stands in for a missing page, so the loops over frames do nothing;
        // getFrame and getFrameSize below need currentPage to be set.
        return currentPage == null ? new ArrayList<Frame>(0) : currentPage.getFrames();
    }

    @Override
    public Frame getFrame(int position) {
        return currentPage.getFrames().get(position);
    }

    @Override
    public int getFrameSize() {
        return currentPage.getFrames().size();
    }

    @Override
    public LoadableImageView getImageView() {
        return (LoadableImageView) findViewWithTag(COMIC_IMAGE_VIEW_TAG_PREFIX + getCurrentItem());
    }

    @Override
    public LoadableImageView getImageView(int position) {
        return (LoadableImageView) findViewWithTag(COMIC_IMAGE_VIEW_TAG_PREFIX + position);
    }

    /**
     * Jumps straight into lastFrame with a 1 ms animation, giving a zoomed view without visible
     * motion; nothing happens and the callback is not called when no frame is set.
     */
    public void zoomInLastFrame(Handler.Callback callback) {
        if (lastFrame != null) {
            reader.getZoomAnimationHelper().animateZoom(lastFrame, 1L, true, callback);
        }
    }

    public boolean isInLzAnimationMode() {
        return inLzAnimationMode;
    }

    public void setInLzAnimationMode(boolean inLzAnimationMode) {
        this.inLzAnimationMode = inLzAnimationMode;
    }

    /**
     * Returns whether playback was running. When it was, it re-enables the sheet's animate
     * buttons, clears the highlight and stops playback.
     */
    public boolean stopLzAnimationIfNeeded() {
        if (inLzAnimationMode) {
            BottomSheetView bottomSheetView = reader.getBottomSheetView();
            if (reader != null && bottomSheetView != null) {
                bottomSheetView.enableAnimateButtons();
                bottomSheetView.clearHighlight();
            }
            stopLzAnimation();
            return true;
        }
        return false;
    }

    /**
     * Undoes what startLzPlaybackAt set up: the button state, the screen dimming, the media player
     * and the bottom controls. Then it clears the mode. A big current frame is then animated out,
     * and screen rotation is unlocked.
     */
    void stopLzAnimation() {
        if (reader == null || reader.getBottomSheetView() == null) {
            return;
        }
        reader.getBottomSheetView().setLzButtonColored(false);
        reader.getBottomSheetView().updateLzPlayButtonDrawable();
        reader.enableScreenDimming();
        reader.stopMediaPlayer();
        reader.getBottomSheetView().enableDisableBottomControls(true);
        inLzAnimationMode = false;
        Log.d(TAG, "stopLzAnimation: ");
        if (lastFrame != null && isFrameBig(lastFrame)) {
            zoomOutLastFrame();
        }
        reader.unlockScreenRotation();
    }

    /**
     * Toggles the zoom: out of lastFrame when zoomed in, otherwise into the frame under the touch.
     */
    public void zoomInZoomOutAnimation(MotionEvent event) {
        if (isZoomedIn) {
            zoomOutLastFrame();
        } else {
            startZoomInToFrame(event);
        }
    }

    /**
     * Compares the click, as a fraction of the displayed image, with each frame's bounds as a
     * fraction of the comic page size. The first frame hit is zoomed into. When none is hit,
     * swiping is re-enabled at once.
     */
    private void startZoomInToFrame(MotionEvent event) {
        List<Frame> frames = currentPage.getFrames();
        if (frames == null || frames.isEmpty()) {
            return;
        }
        setSwipingEnabled(false);
        float imageAreaXOffset = (getWidth() - getImageWidth()) / 2.0f;
        float imageAreaYOffset = (getHeight() - getImageHeight()) / 2.0f;

        float clickXRelativeToImage = event.getX() - imageAreaXOffset;
        float clickYRelativeToImage = event.getY() - imageAreaYOffset;
        float relativeClickPositionX = clickXRelativeToImage / getImageWidth();
        float relativeClickPositionY = clickYRelativeToImage / getImageHeight();

        int frameSize = frames.size();
        float comicWidth = reader.getComicPageWidth();
        float comicHeight = reader.getComicPageHeight();
        for (int i = 0; i < frameSize; i++) {
            Frame frame = frames.get(i);
            int frameLeft = frame.getLeft();
            int frameRight = frameLeft + frame.getWidth();
            int frameTop = frame.getTop();
            int frameBottom = frameTop + frame.getHeight();

            boolean isFrameClicked = (frameLeft / comicWidth) < relativeClickPositionX
                    && (frameTop / comicHeight) < relativeClickPositionY
                    && relativeClickPositionX < frameRight / comicWidth
                    && relativeClickPositionY < frameBottom / comicHeight;

            if (isFrameClicked) {
                reader.setTransparentFrame(frame);
                zoomInToFrameAnimated(frame, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        setSwipingEnabled(true);
                        return false;
                    }
                });
                return;
            }
        }
        setSwipingEnabled(true);
    }

    /**
     * Decodes the current page image in RGB_565 and crops lastFrame's rectangle, whose values are
     * used directly as pixel coordinates of the decoded file. Encrypted comics are first decrypted
     * with the stored user name. lastFrame must be set. The full bitmap is recycled once the crop
     * is made.
     */
    public Bitmap getFrameImage() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        boolean isEncrypted = reader.isEncrypted();
        File file;
        if (isEncrypted) {
            String userName = UserSharedPreferences.readUserName(getContext());
            file = IOUtils.decryptFile(userName, new File(imagePaths.get(getCurrentItem())));
        } else {
            file = new File(imagePaths.get(getCurrentItem()));
        }
        Bitmap originalImageBm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        Bitmap frameBitmapImage = Bitmap.createBitmap(originalImageBm, lastFrame.getLeft(), lastFrame.getTop(), lastFrame.getWidth(), lastFrame.getHeight());
        originalImageBm.recycle();
        return frameBitmapImage;
    }

    public void setImages(List<String> imagePaths) {

        this.imagePaths = imagePaths;
    }


    @Nullable
    public Frame isFrameClicked(MotionEvent event) {
        float transformationRatio = getImageHeight() / reader.getComicPageHeight();

        float imageAreaXOffset = (getWidth() - getImageWidth()) / 2.0f;
        float imageAreaYOffset = (getHeight() - getImageHeight()) / 2.0f;

        return isZoomedIn
                ? isFrameClickedZoomedIn(imageAreaXOffset, imageAreaYOffset, event)
                : isFrameClickedZoomedOut(transformationRatio, imageAreaXOffset, imageAreaYOffset, event);

    }

    @Nullable
    private Frame isFrameClickedZoomedOut(float transformationRatio, float imageAreaXOffset, float imageAreaYOffset, MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();
        float relativeClickPositionX = (eventX - imageAreaXOffset) / getImageWidth();
        float relativeClickPositionY = (eventY - imageAreaYOffset) / getImageHeight();

        List<Frame> frames = getFrames();
        int size = frames.size();
        for (int i = 0; i < size; i++) {

            Frame frame = frames.get(i);

            float frameAbsoluteLeft = frame.getLeft() * transformationRatio;
            float frameAbsoluteTop = frame.getTop() * transformationRatio;

            float frameLeft = frameAbsoluteLeft / getImageWidth();
            float frameTop = frameAbsoluteTop / getImageHeight();

            float frameRight = (frameAbsoluteLeft + frame.getWidth() * transformationRatio) / getImageWidth();
            float frameBottom = (frameAbsoluteTop + frame.getHeight() * transformationRatio) / getImageHeight();

            boolean isFrameClicked = frameLeft < relativeClickPositionX
                    && frameRight > relativeClickPositionX
                    && frameTop < relativeClickPositionY
                    && frameBottom > relativeClickPositionY;

            if (isFrameClicked) {
                if (isFrameBig(frame)) {
                    return null;
                }
                lastFrame = frame;
                return frame;
            }

        }
        return null;
    }

    @Nullable
    private Frame isFrameClickedZoomedIn(float imageAreaXOffset, float imageAreaYOffset, MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        Transformation transformation = new Transformation();
        AnimationSet as = reader.getZoomAnimationHelper().getAnimationSet();
        float zoomRatio;
        if (as == null) {
            zoomRatio = 1.0f;
        } else {
            as.getTransformation(currentTime, transformation);
            mapRectangles(transformation.getMatrix());
            zoomRatio = rectangleDest.width() / rectangleSrc.width();
        }
        if (rectangleDest == null) {
            return null;
        }
        float rectangleDestLeft = rectangleDest.left;
        float rectangleDestTop = rectangleDest.top;
        float rectangleDestWidth = rectangleDest.width() - 2 * imageAreaXOffset * zoomRatio;
        float rectangleDestHeight = rectangleDest.height() - 2 * imageAreaYOffset * zoomRatio;
        float relativeClickPositionX = (eventX - imageAreaXOffset * zoomRatio - rectangleDestLeft) / rectangleDestWidth;
        float relativeClickPositionY = (eventY - imageAreaYOffset * zoomRatio - rectangleDestTop) / rectangleDestHeight;

        float transformationRatio = rectangleDestHeight / reader.getComicPageHeight();

        List<Frame> frames = getFrames();
        int size = frames.size();
        for (int i = 0; i < size; i++) {
            Frame frame = frames.get(i);
            float frameAbsoluteLeft = frame.getLeft() * transformationRatio;
            float frameAbsoluteTop = frame.getTop() * transformationRatio;
            float frameLeft = frameAbsoluteLeft / rectangleDestWidth;
            float frameTop = frameAbsoluteTop / rectangleDestHeight;
            float frameRight = (frameAbsoluteLeft + frame.getWidth() * transformationRatio) / rectangleDestWidth;
            float frameBottom = (frameAbsoluteTop + frame.getHeight() * transformationRatio) / rectangleDestHeight;

            boolean isFrameClicked = frameLeft < relativeClickPositionX
                    && frameRight > relativeClickPositionX
                    && frameTop < relativeClickPositionY
                    && frameBottom > relativeClickPositionY;

            if (isFrameClicked) {
                return isFrameBig(frame) ? null : frame;
            }

        }

        return null;
    }

    /**
     * A frame is big when, after dividing by the zoom helper's scale factor, it fills more than
     * 95% of both the view's width and height. For example, factor 2, frame width 2000 and view
     * width 1000 give 1.0, which is above 0.95.
     */
    private boolean isFrameBig(Frame frame) {
        float factor = reader.getZoomAnimationHelper().getScaleFactor();
        return (frame.getWidth() / factor) / getWidth() > BIG_FRAME_PERCENT
                && (frame.getHeight() / factor) / getHeight() > BIG_FRAME_PERCENT;
    }

    /**
     * Jumps to the position without smooth scrolling and calls the callback once that page's image
     * is loaded. If the image view is not there yet, it checks again after 100 ms and then every
     * 1000 ms until the view appears. At that point it either calls the callback at once or hands
     * it to the view's load callback.
     */
    public void changeViewPagerPageIfNeeded(final int position, final Handler.Callback callback) {
        setCurrentItem(position, false);
        LoadableImageView imageView = getImageView(position);
        if (imageView != null) {
            imageView.setLoadCallback(callback);
        } else {
            // try to find it in a while (hopefully after the paged/scrolling animation is done)
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // runs once asynchronously after delay
                    handler.removeCallbacks(this);
                    LoadableImageView imageView = getImageView(position);
                    if (imageView != null && imageView.isLoaded()) {
                        callback.handleMessage(new Message());
                    } else if (imageView == null) {
                        handler.postDelayed(this, 1000);
                    } else {
                        imageView.setLoadCallback(callback);
                    }
                }
            }, 100); // delay 100 ms
        }
    }


    /**
     * Static so it holds no reference to the pager; it removes itself from its handler and calls
     * the stored callback once.
     */
    private static class CustomRunnable implements Runnable {
        private Handler handler;
        private Handler.Callback callback;

        CustomRunnable(Handler handler, Handler.Callback callback) {
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void run() {
            // runs once asynchronously after delay
            handler.removeCallbacks(this);
            callback.handleMessage(new Message());
        }
    }

    /**
     * An intent "page_key" extra takes priority over the argument; the result is 0 when neither
     * gives a key.
     */
    public int getPageNumber(String pageKey) {
        int pageNumber = 0;
        Intent intent = reader.getIntent();
        if (intent.hasExtra("page_key")) {
            String pageKeyExtra = intent.getStringExtra("page_key");
            pageNumber = reader.resolvePageNumber(pageKeyExtra);
        } else if (pageKey != null) {
            pageNumber = reader.resolvePageNumber(pageKey);
        }
        return pageNumber;
    }

    public void setVelocityType(AudioHelper.VelocityType velocityType) {
        this.velocityType = velocityType;
    }

    public void setVelocityType(boolean slow) {
        velocityType = (slow) ? AudioHelper.VelocityType.SLOW : AudioHelper.VelocityType.NORMAL;
    }

    /**
     * True when the current item is the extra page after the reader's list, for example index 5
     * with 5 reader pages.
     */
    public boolean isOnLastAddedPage() {
        return getCurrentItem() + 1 == reader.getComicReaderPages().size() + 1;
    }

}
