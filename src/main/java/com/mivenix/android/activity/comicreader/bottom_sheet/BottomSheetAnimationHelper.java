/*
 * Drives the bottom sheet's two language text views through three collapse states in response to
 * taps and vertical swipes, and slides the sheet's nav buttons and adjusts text paddings. All
 * state is static and shared by every BottomSheetView: animate picks an action from collapseState
 * and previousCollapseState, collapse and expand build height animations, and their listeners
 * update the state and toggle the divider lines, the play button and the second-language padding.
 * Expand listeners move the state down at animation start, while collapse listeners move it up
 * only for gesture-driven calls. A latch stops nav button animation after a hide until
 * setAnimateButtons(true) is called.
 */
package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivenix.android.Constants;
import com.mivenix.android.DeviceController;
import com.mivenix.android.ui.AnimationListenerAdapter;
import com.mivenix.android.ui.controls.popup_text_view.PopUpSpanTextView;

class BottomSheetAnimationHelper {
    /**
     * Holds 0, 1 or 2 for none, first or both lines collapsed; it changes at animation start, so a
     * gesture made during an animation already sees the new state.
     */
    static int collapseState;
    /**
     * Read only when the first line is collapsed, to tell whether a tap should keep collapsing or
     * start expanding.
     */
    static int previousCollapseState;
    /**
     * Latch cleared by every hide in animateNavButtons; while false, animateNavButtons does
     * nothing, including show requests.
     */
    private static boolean animateButtons = true;
    private static final int NONE_COLLAPSED = 0;
    private static final int FIRST_COLLAPSED = 1;
    private static final int SECOND_COLLAPSED = 2;

    private static final long ANIMATION_DURATION = 300L;
    /**
     * Refers only to the animator started most recently; each padding or nav call replaces it
     * without cancelling the old one.
     */
    private static ValueAnimator valueAnimator;

    /**
     * The callback runs after the animation's own end handling with an empty Message, which lets
     * animate chain one expansion after another.
     */
    private static void expand(View view, BottomSheetView bottomSheetView, boolean shouldRunRunnable, Handler.Callback handlerCallback) {
        PopUpSpanTextView expandedTextView = (PopUpSpanTextView) view;
        Animation expandAnimation = buildExpandAnimation(expandedTextView);
        setupExpandAnimation(expandAnimation, bottomSheetView, shouldRunRunnable, handlerCallback);
        view.startAnimation(expandAnimation);
    }

    private static void setupExpandAnimation(Animation expandAnimation, final BottomSheetView bottomSheetView, final boolean shouldRunRunnable, final Handler.Callback handlerCallback) {
        expandAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // Expansion always steps back one state, e.g. 2 becomes 1 with previous 2.
                previousCollapseState = collapseState;
                collapseState--;
                if (isNoneCollapsed()) {
                    // Back at fully expanded, the play button returns from the offset set by
                    // translateLzPlayButton.
                    bottomSheetView.lzPlayButton.animate().translationY(0);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomSheetView.collapseLinesWrapper.getLayoutParams();
                // Undoes the bottom alignment added on reaching the second collapsed state; the
                // change applies on the layout pass that the animation's requestLayout calls
                // trigger.
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (isNoneCollapsed()) {
                    bottomSheetView.firstLine.setVisibility(View.VISIBLE);
                    // With a single-line second text, fully expanded uses the smaller PX_8
                    // padding.
                    if (bottomSheetView.secondLangTextView.getUpdatedLinesCount() == 1) {
                        animateSecondLangPadding(true, bottomSheetView);
                    }
                } else if (isFirstCollapsed()) {
                    bottomSheetView.secondLine.setVisibility(View.VISIBLE);
                    bottomSheetView.lzPlayButton.setVisibility(View.VISIBLE);
                    //if it is needed to shift text of second lang
                    if (shouldRunRunnable && bottomSheetView.secondLangTextView.getUpdatedLinesCount() == 1) {
                        animateSecondLangPadding(false, bottomSheetView);
                    }
                }
                handlerCallback.handleMessage(new Message());
            }
        });
        expandAnimation.setDuration(ANIMATION_DURATION);
    }

    private static Animation buildExpandAnimation(final PopUpSpanTextView textView) {
        // Height 1 makes the view start at one pixel when shown; measuring with the parent's exact
        // width and an unspecified height gives its full height.
        textView.getLayoutParams().height = 1;
        textView.setVisibility(View.VISIBLE);
        textView.measure(View.MeasureSpec.makeMeasureSpec(((View) textView.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height;
        if (textView.getUpdatedLinesCount() > 1) {
            // For several lines the target comes from line height times line count plus vertical
            // padding, e.g. 40 * 3 + 8 + 8 = 136.
            height = textView.getLineHeight() * textView.getUpdatedLinesCount() + textView.getPaddingBottom() + textView.getPaddingTop();
        } else {
            height = textView.getMeasuredHeight();
        }

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT, so the final height follows the
                // content, not the computed target.
                textView.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (height * interpolatedTime);
                textView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        return animation;
    }

    /**
     * The play button starts moving right away, in parallel with the height animation.
     */
    private static void collapse(View view, boolean shouldRunRunnable, BottomSheetView bottomSheetView) {
        PopUpSpanTextView collapsedTextView = (PopUpSpanTextView) view;
        Animation collapseAnimation = buildCollapseAnimation(collapsedTextView);
        setupCollapseAnimation(view, collapseAnimation, shouldRunRunnable, bottomSheetView);
        view.startAnimation(collapseAnimation);
        translateLzPlayButton(bottomSheetView);
    }

    private static void translateLzPlayButton(BottomSheetView bottomSheetView) {
        // Moves the button down by half its measured height plus Constants.PX_16 on tablets or
        // Constants.PX_2 otherwise.
        if (DeviceController.isTablet(bottomSheetView.getContext()))
            bottomSheetView.lzPlayButton.animate().translationY(bottomSheetView.lzPlayButton.getMeasuredHeight() / 2 + Constants.PX_16);
        else
            bottomSheetView.lzPlayButton.animate().translationY(bottomSheetView.lzPlayButton.getMeasuredHeight() / 2 + Constants.PX_2);
    }

    private static void setupCollapseAnimation(final View view, Animation collapseAnimation, final boolean shouldRunRunnable, final BottomSheetView bottomSheetView) {
        collapseAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // Only gesture-driven collapses advance the state; collapseLangViews passes false
                // to replay the current state's layout without changing it.
                if (shouldRunRunnable) {
                    previousCollapseState = collapseState;
                    collapseState++;
                }
                // On reaching both collapsed, the play button and both divider lines are hidden at
                // the start of the animation.
                if (isSecondCollapsed()) {
                    bottomSheetView.lzPlayButton.setVisibility(View.GONE);
                    bottomSheetView.firstLine.setVisibility(View.GONE);
                    bottomSheetView.secondLine.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the height reaches 0 the view is set GONE, so it no longer takes part in
                // layout.
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
                if (isFirstCollapsed()) {
                    if (bottomSheetView.secondLangTextView.getUpdatedLinesCount() == 1) {
                        animateSecondLangPadding(false, bottomSheetView);
                    }
                } else if (isSecondCollapsed()) {
                    BottomSheetAnimationHelper.animateSecondLangPadding(true, bottomSheetView);
                    // Pins the line wrapper to the parent's bottom, which expansion removes again;
                    // the rule applies at the next layout pass.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomSheetView.collapseLinesWrapper.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
        });
        collapseAnimation.setDuration(ANIMATION_DURATION);
    }

    /**
     * Applies only on phones; animates top and bottom padding together from the current bottom
     * padding to PX_8 when expanding or PX_16 otherwise, keeping the left padding at PX_8 and the
     * right at PX_46.
     */
    static void animateSecondLangPadding(boolean shouldExpand, final BottomSheetView bottomSheetView) {
        if (!DeviceController.isTablet(bottomSheetView.getContext())) {
            if (shouldExpand) {
                valueAnimator = ValueAnimator.ofInt(bottomSheetView.secondLangTextView.getPaddingBottom(), Constants.PX_8);
            } else {
                valueAnimator = ValueAnimator.ofInt(bottomSheetView.secondLangTextView.getPaddingBottom(), Constants.PX_16);
            }
            valueAnimator.addUpdateListener(animation -> {
                if (bottomSheetView.secondLangTextView != null) {
                    int padValue = (int) animation.getAnimatedValue();
                    bottomSheetView.secondLangTextView.setPadding(Constants.PX_8, padValue, Constants.PX_46, padValue);
                    animation.setDuration(ANIMATION_DURATION);
                }
            });
            valueAnimator.start();
        }
    }

    private static Animation buildCollapseAnimation(final PopUpSpanTextView textView) {
        // Height is captured once from the last measure; each frame sets height minus height * t,
        // e.g. 120 at t = 0.25 gives 90, and t = 1 gives 0.
        final int height = textView.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                textView.getLayoutParams().height = height - (int) (height * interpolatedTime);
                textView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        return animation;
    }

    /**
     * In portrait the whole sheet slides down by the buttons bar height or back to 0; in other
     * orientations the nav layout's right margin is animated instead.
     */
    static void animateNavButtons(boolean show, int orientation, final BottomSheetView bottomSheetView) {
        if (animateButtons) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                float y = bottomSheetView.getButtonsBarHeight();
                if (show) {
                    bottomSheetView.animate().translationY(0);
                } else {
                    bottomSheetView.animate().translationY(y);
                }
            } else {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomSheetView.bottomNavButtonsLayout.getLayoutParams();
                if (show) {
                    valueAnimator = ValueAnimator.ofInt(params.rightMargin, 0);
                } else {
                    // Animates toward minus the nav layout's width, which pushes it past the right
                    // edge.
                    valueAnimator = ValueAnimator.ofInt(-bottomSheetView.bottomNavButtonsLayout.getWidth());
                }

                valueAnimator.addUpdateListener(animation -> {
                    params.rightMargin = (int) animation.getAnimatedValue();
                    if (bottomSheetView.bottomNavButtonsLayout != null)
                        bottomSheetView.bottomNavButtonsLayout.requestLayout();
                });

                // Showing shifts the paddings only after the margin animation ends, while hiding
                // widens them at once, before the layout moves.
                if (show) {
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            shiftLangPaddings(true, bottomSheetView);
                        }
                    });
                } else {
                    shiftLangPaddings(false, bottomSheetView);
                }

                valueAnimator.setDuration(ANIMATION_DURATION);
                valueAnimator.start();
            }
            if (!show) {
                animateButtons = false;
            }
        }
    }

    static void shiftLangPaddings(boolean shouldShift, BottomSheetView bottomSheetView) {
        // Uses the play button's width at call time; e.g. right padding 100 with a 48 px button
        // becomes 148 on hide and 100 again on show, so the two directions cancel only when calls
        // alternate.
        final int btnMargin = bottomSheetView.lzPlayButton.getWidth();

        PopUpSpanTextView firstLang = bottomSheetView.firstLangTextView;
        int firstPaddingRight;
        if (shouldShift) {
            firstPaddingRight = firstLang.getPaddingRight() - btnMargin;
        } else {
            firstPaddingRight = firstLang.getPaddingRight() + btnMargin;
        }
        firstLang.setPadding(firstLang.getPaddingLeft(), firstLang.getPaddingTop(), firstPaddingRight, firstLang.getPaddingBottom());

        PopUpSpanTextView secondLang = bottomSheetView.secondLangTextView;
        int secondPaddingRight;
        if (shouldShift) {
            secondPaddingRight = secondLang.getPaddingRight() - btnMargin;
        } else {
            secondPaddingRight = secondLang.getPaddingRight() + btnMargin;
        }
        secondLang.setPadding(secondLang.getPaddingLeft(), secondLang.getPaddingTop(), secondPaddingRight, secondLang.getPaddingBottom());
    }

    static boolean isSecondCollapsed() {
        return collapseState == SECOND_COLLAPSED;
    }

    static boolean isFirstCollapsed() {
        return collapseState == FIRST_COLLAPSED;
    }

    static boolean isNoneCollapsed() {
        return collapseState == NONE_COLLAPSED;
    }

    static int getCollapseState() {
        return collapseState;
    }

    static void setCollapseState(int collapseState) {
        BottomSheetAnimationHelper.collapseState = collapseState;
    }

    /**
     * Gestures that animate maps to collapse and expand steps.
     */
    enum GestureType {
        TAP, SWIPE_TOP, SWIPE_BOTTOM
    }

    /**
     * Transitions: none collapses the first line on TAP or SWIPE_BOTTOM; first collapsed collapses
     * the second on SWIPE_BOTTOM, expands the first on SWIPE_TOP, and on TAP continues in the
     * direction it came from; both collapsed expands the second on SWIPE_TOP, or on TAP expands
     * the second and then the first, going from 2 to 0. Other combinations do nothing.
     */
    public static void animate(BottomSheetView view, GestureType gestureType) {
        if (isNoneCollapsed()) {
            if (gestureType == GestureType.TAP || gestureType == GestureType.SWIPE_BOTTOM) {
                collapse(view.firstLangTextView, true, view);
            }
        } else if (isFirstCollapsed()) {
            switch (gestureType) {
                case TAP:
                    if (BottomSheetAnimationHelper.previousCollapseState == NONE_COLLAPSED) {
                        collapse(view.secondLangTextView, true, view);
                    } else if (BottomSheetAnimationHelper.previousCollapseState == SECOND_COLLAPSED) {
                        expand(view.firstLangTextView, view, true, receivedMessage -> false);
                    }
                    break;
                case SWIPE_BOTTOM:
                    collapse(view.secondLangTextView, true, view);
                    break;
                case SWIPE_TOP:
                    expand(view.firstLangTextView, view, true, receivedMessage -> false);
                    break;
            }
        } else if (isSecondCollapsed()) {
            switch (gestureType) {
                case TAP:
                    // The inner expansion starts only from the outer one's end callback, so the
                    // two run one after the other.
                    expand(view.secondLangTextView, view, false, receivedMessage -> {

                        expand(view.firstLangTextView, view, false, receivedMessage1 -> false);
                        return false;
                    });
                    break;
                case SWIPE_TOP:
                    expand(view.secondLangTextView, view, true, receivedMessage -> false);
                    break;
            }
        }
    }

    /**
     * Reapplies the current collapsed layout to both views without changing the state; in state 2
     * both collapse animations run at the same time.
     */
    static void collapseLangViews(BottomSheetView bottomSheetView, PopUpSpanTextView firstLang, PopUpSpanTextView secondLang) {
        if (isFirstCollapsed()) {
            collapse(firstLang, false, bottomSheetView);
        } else if (isSecondCollapsed()) {
            collapse(firstLang, false, bottomSheetView);
            collapse(secondLang, false, bottomSheetView);
        }
    }

    static void setAnimateButtons(boolean animateButtons) {
        BottomSheetAnimationHelper.animateButtons = animateButtons;
    }

    /**
     * previousCollapseState keeps its value.
     */
    static void resetCollapseState() {
        collapseState = NONE_COLLAPSED;
    }
}
