package com.mivenix.android.ui.tutoshowcase;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mivenix.android.ui.fragments.LibraryStart;
import com.mivenix.android.ui.fragments.Screens;
import com.mivenix.android.ui.tutoshowcase.shapes.CoachMark;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the coach-mark overlay a TutorialShowcase puts over an activity: its container, the
 * labels of the coach marks it draws, and its buttons.
 */
final class Overlay {
    private Overlay() {
    }

    /** The overlay's container on the activity's window, or null when none shows. */
    static ViewGroup of(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static ViewGroup find(View view) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        if (group.getChildCount() > 0 && group.getChildAt(0) instanceof CoachMarksView) {
            return group;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup found = find(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The labels of the coach marks drawn over the activity (none when no overlay shows). */
    static List<String> labels(Activity activity) {
        List<String> labels = new ArrayList<>();
        ViewGroup overlay = of(activity);
        if (overlay != null) {
            List<CoachMark> marks = ReflectionHelpers.getField(overlay.getChildAt(0), "coachMarks");
            for (CoachMark mark : marks) {
                labels.add(mark.getLabelText());
            }
        }
        return labels;
    }

    /** Whether the overlay shows the text (a label it draws, or a text of its content). */
    static boolean shows(Activity activity, String text) {
        ViewGroup overlay = of(activity);
        return overlay != null && (labels(activity).contains(text) || LibraryStart.findText(overlay, text) != null);
    }

    /** Waits until the overlay shows the text. */
    static void awaitShows(Activity activity, String text) {
        Screens.await("coach marks with \"" + text + "\"", () -> shows(activity, text), 10000);
    }

    /** Taps the overlay's button with this text. */
    static void tap(Activity activity, String button) {
        LibraryStart.findText(of(activity), button).performClick();
        Screens.settle(100);
    }
}
