package com.mivenix.android.ui.tutoshowcase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.mivenix.android.DeviceController;
import com.mivenix.android.ui.tutoshowcase.shapes.BitmapShape;
import com.mivenix.android.ui.tutoshowcase.shapes.CoachMark;

/**
 * This class is an object that is always linked to one view
 * Because of this you can easily configure a view,
 * and not worry about handling it yourself
 *
 */
public class ViewActions {

    /**
     * Both are fixed at construction. Every call on this object works on this one view of this
     * showcase.
     */
    final TutorialShowcase showcase;
    final View view;

    ViewActions(TutorialShowcase showcase, View view) {
        this.showcase = showcase;
        this.view = view;
    }

    /**
     * adds a new view to show to the user in the tutorial
     * sets the new view actions and returns it
     *
     * @param id id of the view
     * @return the new ViewActions object with the view set
     */
    public ViewActions on(@IdRes int id) {
        // Delegates to the showcase, so the chain continues with a ViewActions for another view.
        return showcase.on(id);
    }

    /**
     * adds a new view to show to the user in the tutorial
     * sets the new view actions and returns it
     *
     * @param view the view to be added
     * @return the new ViewActions object with the view set
     */
    public ViewActions on(View view) {
        return showcase.on(view);
    }

    /**
     * on calling this method all the tutorial is shown to the user
     *
     * @return the showcase shown to the user
     */
    public TutorialShowcase show() {
        return showcase.show();
    }

    /**
     * adds a Bitmap and a label to be shown in the tutorial
     *
     * @param drawableId    the id of the bitmap to be shown
     * @param labelText     the label text to show in the tutorial
     * @param coachMarkPosition the position of the coach mark in the tutorial
     * @return a ShapeViewActionsEditor wrapping these view actions
     */
    public ShapeViewActionsEditor addCoachMark(final int drawableId, final String labelText, final BitmapShape.CoachMarkPosition coachMarkPosition) {
        // Runs once, before the view's next draw, when its on-screen position is known. The
        // listener then removes itself.
        view.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    showCoachMark(drawableId, labelText, coachMarkPosition);
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels this drawing pass. The overlay is redrawn through
                    // postInvalidate instead.
                    return false;
                }
            });
        return new ShapeViewActionsEditor(this);
    }

    public ShapeViewActionsEditor addCoachMark(final int drawableId, final String labelText, final BitmapShape.CoachMarkPosition coachMarkPosition, final int offsetWidth, final int offsetHeight, final int offsetTop) {
        view.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    Rect globalVisibleRect = new Rect();
                    view.getGlobalVisibleRect(globalVisibleRect);

                    Bitmap bitmap = BitmapFactory.decodeResource(showcase.resources, drawableId);
                    // The status bar height goes to the shape together with the offsets given by
                    // the caller.
                    int statusBarHeight = DeviceController.getStatusBarHeight(view.getContext());
                    BitmapShape shape = new BitmapShape(bitmap, globalVisibleRect, coachMarkPosition, statusBarHeight, 0, offsetWidth, offsetHeight, offsetTop);
                    showcase.coachMarksView.addCoachMark(new CoachMark(shape, labelText));
                    addHighlightView(globalVisibleRect);
                    showcase.coachMarksView.postInvalidate();

                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        return new ShapeViewActionsEditor(this);
    }

    void showCoachMark(int drawableId, String labelText, BitmapShape.CoachMarkPosition coachMarkPosition) {
        Rect globalVisibleRect = new Rect();
        view.getGlobalVisibleRect(globalVisibleRect);

        // Each call decodes a new bitmap from the resource.
        Bitmap bitmap = BitmapFactory.decodeResource(showcase.resources, drawableId);
        BitmapShape shape = new BitmapShape(bitmap, globalVisibleRect, coachMarkPosition, DeviceController.getStatusBarHeight(view.getContext()));
        showcase.coachMarksView.addCoachMark(new CoachMark(shape, labelText));
        addHighlightView(globalVisibleRect);
        showcase.coachMarksView.postInvalidate();
    }

    void addHighlightView(Rect rect) {
        View v = new View(view.getContext());
        // The highlight is twice the view's size and centered on it. For example, left 100 and
        // width 50 give width 100 and translationX 100 - 25 = 75.
        int highlightWidth = rect.width() * 2;
        int highlightHeight = rect.height() * 2;
        int translationX = rect.left - (highlightWidth - rect.width()) / 2;
        int statusBarHeight = DeviceController.getStatusBarHeight(view.getContext());
        // Global coordinates include the status bar, so its height is subtracted from the y
        // offset.
        int translationY = rect.top - (highlightHeight - rect.height()) / 2 - statusBarHeight;

        v.setLayoutParams(new ViewGroup.MarginLayoutParams(highlightWidth, highlightHeight));
        v.setTranslationY(translationY);
        v.setTranslationX(translationX);

        showcase.container.addView(v);
    }

    /**
     * Package-private and called through ViewActionsEditor. It delegates to the showcase.
     */
    TutorialShowcase onClickContentView(@IdRes int id, View.OnClickListener onClickListener) {
        return showcase.onClickContentView(id, onClickListener);
    }
}
