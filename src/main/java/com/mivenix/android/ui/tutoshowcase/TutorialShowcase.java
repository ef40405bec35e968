package com.mivenix.android.ui.tutoshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivenix.android.DeviceController;

/**
 * A tutorial overlay over the whole activity: a dimming CoachMarksView, an optional content layout,
 * coach marks pointing at views, and an optional dismiss button. Build it with from(), the setters
 * and on(), then show() or showOnce().
 */
public final class TutorialShowcase {
    private static final String PREFERENCES_NAME = "tutorial_showcase";
    private static final int DISMISS_BUTTON_MARGIN_DP = 16;

    private final Activity activity;
    final Resources resources;
    final CoachMarksView coachMarksView;
    /**
     * Holds the overlay's views; coach-mark highlights are added to it too.
     */
    final FrameLayout container;

    private TutorialShowcase(Activity activity) {
        this.activity = activity;
        resources = activity.getResources();
        container = new FrameLayout(activity);
        coachMarksView = new CoachMarksView(activity);
        container.addView(coachMarksView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static TutorialShowcase from(Activity activity) {
        return new TutorialShowcase(activity);
    }

    /**
     * Inflates the layout over the dimmed background.
     */
    public TutorialShowcase setContentView(@LayoutRes int layoutResId) {
        LayoutInflater.from(activity).inflate(layoutResId, container, true);
        return this;
    }

    /**
     * Adds a button with the text at the bottom end of the overlay. A tap hides the button with
     * the given visibility (View.GONE or View.INVISIBLE), dismisses the showcase, then calls the
     * listener, which may show the next one.
     */
    public TutorialShowcase addDismissButton(String text, final int visibility, final View.OnClickListener onClickListener) {
        AppCompatButton button = new AppCompatButton(activity, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = DeviceController.convertDpToPx(DISMISS_BUTTON_MARGIN_DP);
        params.setMargins(margin, margin, margin, margin);
        button.setOnClickListener(view -> {
            view.setVisibility(visibility);
            dismiss();
            onClickListener.onClick(view);
        });
        container.addView(button, params);
        return this;
    }

    /**
     * Sets the listener on a view of the content layout. Without such a view nothing is set.
     */
    public TutorialShowcase onClickContentView(@IdRes int id, View.OnClickListener onClickListener) {
        View view = container.findViewById(id);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Starts marking a view of the activity.
     */
    public ViewActions on(@IdRes int id) {
        return on(activity.findViewById(id));
    }

    public ViewActions on(View view) {
        return new ViewActions(this, view);
    }

    /**
     * Adds the overlay to the activity's decor view. It starts below the status bar, as the
     * coach-mark positions do.
     */
    public TutorialShowcase show() {
        if (!isVisible()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = DeviceController.getStatusBarHeight(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(container, params);
        }
        return this;
    }

    /**
     * Shows the showcase only the first time this key is used on the device. Returns whether it
     * was shown.
     */
    public boolean showOnce(String key) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(key, false)) {
            return false;
        }
        preferences.edit().putBoolean(key, true).apply();
        show();
        return true;
    }

    public boolean isVisible() {
        return container.getParent() != null;
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
    }
}
