/*
 * Shows the reader's coach-mark overlays as a chain of steps, choosing the first step from the
 * pager's zoom state and the bottom sheet's visibility. When zoomed out, two layout pages are
 * shown one after the other. When the sheet is visible, the audio-tool marks lead to the
 * dictionary and language marks and then to the sheet marks; otherwise a single no-audio page is
 * shown. Each dismiss button clears tutorialShowcase before opening the next step, because each
 * step refuses to build while an overlay is still visible. In tutorial mode, steps go through
 * showOnce with a key built from TAG and the step name; otherwise they are shown directly.
 */
package com.mivenix.android.activity.comicreader;

import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.view.View;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.ComicReaderActivity;
import com.mivenix.android.ui.tutoshowcase.TutorialShowcase;
import com.mivenix.android.ui.tutoshowcase.shapes.BitmapShape;

public class TutorialDelegate {

    /**
     * Every showOnce key starts with this, so changing it changes all of those keys.
     */
    private static final String TAG = ComicReaderActivity.class.getSimpleName();
    private static final int TUTORIAL_SMALL_MARGIN_DP = 16;
    private static final int TUTORIAL_MIDDLE_MARGIN_DP = 24;

    private ComicReaderActivity comicReaderActivity;
    @Nullable
    private TutorialShowcase tutorialShowcase;

    public TutorialDelegate(ComicReaderActivity comicReaderActivity) {
        this.comicReaderActivity = comicReaderActivity;
    }

    public void showSequenceCoachMarks(boolean isTutorial) {
        // Zoomed in and sheet visible both lead to checkAudioToolsVisibility, which checks the
        // sheet again. For example, zoomed in with the sheet hidden ends on the single no-audio
        // page.
        boolean isZoomedIn = comicReaderActivity.getViewPager().isZoomedIn();
        boolean isBottomSheetVisible = comicReaderActivity.getBottomSheetView().isVisible();

        if (isZoomedIn) {
            checkAudioToolsVisibility(isTutorial);
        } else if (isBottomSheetVisible){
            checkAudioToolsVisibility(isTutorial);
        } else {
            showZoomedOutCoachMarksStep1(new int[]{R.layout.coach_mark_reader_zoomed_out_1,
                            R.layout.coach_mark_reader_zoomed_out_2},
                    isTutorial);
        }
    }

    public void showZoomedOutCoachMarksStep1(final int[] layoutResIds, final boolean isTutorial) {
        // Shared guard: a new overlay is built only when none is set or the current one is not
        // visible, so repeated calls do not stack overlays.
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            tutorialShowcase = TutorialShowcase.from(comicReaderActivity);
            // layoutResIds needs at least two entries: the first is shown now and the second by
            // the dismiss button.
            tutorialShowcase.setContentView(layoutResIds[0])
                    .addDismissButton(comicReaderActivity.getString(R.string.next), View.GONE, view -> {
                        // Nulling the field first lets the next step pass its guard at the null
                        // check.
                        tutorialShowcase = null;
                        showSinglePageCoachMarks(layoutResIds[1], isTutorial);
                    })
                    .onClickContentView(R.id.main_layout,
                            new TutorialShowcaseOnClickListener());
            if (isTutorial) {
                // The toolbar is hidden only when showOnce returns true.
                if (tutorialShowcase.showOnce(TAG + "showZoomedOutCoachMarksStep1")) {
                    comicReaderActivity.hideToolbar();
                }
            } else {
                tutorialShowcase.show();
                comicReaderActivity.hideToolbar();
            }
        }
    }

    private void showCoachMarksWithAudioTools(boolean isTutorial) {
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            tutorialShowcase = TutorialShowcase.from(comicReaderActivity);
            tutorialShowcase.setContentView(R.layout.coach_mark_reader_with_audio_tools);

            int marginSize = DeviceController.convertDpToPx(TUTORIAL_MIDDLE_MARGIN_DP);
            // Portrait puts the marks at TOP with the vertically flipped icon and the margin in
            // the first slot; landscape puts them at LEFT with the horizontally flipped icon and
            // the margin in the second slot.
            if (comicReaderActivity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {

                tutorialShowcase.on(R.id.slow_play_button)
                        .addCoachMark(R.drawable.single_tap_flipped_vertically_64dp,
                                comicReaderActivity.getString(R.string.slow_voice),
                                BitmapShape.CoachMarkPosition.TOP,
                                marginSize, 0, 0)
                        .on(R.id.record_button)
                        .addCoachMark(R.drawable.single_tap_flipped_vertically_64dp,
                                comicReaderActivity.getString(R.string.record_voice),
                                BitmapShape.CoachMarkPosition.TOP,
                                marginSize, 0, 0);
            } else {

                tutorialShowcase.on(R.id.slow_play_button)
                        .addCoachMark(R.drawable.single_tap_flipped_horizontally_64dp,
                                comicReaderActivity.getString(R.string.slow_voice),
                                BitmapShape.CoachMarkPosition.LEFT,
                                0, marginSize, 0)
                        .on(R.id.record_button)
                        .addCoachMark(R.drawable.single_tap_flipped_horizontally_64dp,
                                comicReaderActivity.getString(R.string.record_voice),
                                BitmapShape.CoachMarkPosition.LEFT,
                                0, marginSize, 0);
            }

            tutorialShowcase.onClickContentView(R.id.main_layout,
                    new TutorialShowcaseOnClickListener())
                    .addDismissButton(comicReaderActivity.getString(R.string.next), View.GONE, view -> {
                        tutorialShowcase = null;
                        showZoomedInCoachMarksStep2(isTutorial);
                    });

            if (isTutorial) {
                if (tutorialShowcase.showOnce(TAG + "showCoachMarksWithAudioTools")) {
                    comicReaderActivity.hideToolbar();
                }
            } else {
                comicReaderActivity.hideToolbar();
                tutorialShowcase.show();
            }
        }
    }

    private void showZoomedInCoachMarksStep2(boolean isTutorial) {
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            tutorialShowcase = TutorialShowcase.from(comicReaderActivity);

            if (comicReaderActivity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses a fixed 64 dp margin; landscape uses 100 dp for the dictionary
                // mark and 24 dp for the language mark.
                int marginSize = DeviceController.convertDpToPx(64);

                tutorialShowcase.on(R.id.first_lang_text)
                        .addCoachMark(R.drawable.single_tap_flipped_vertically_64dp,
                                comicReaderActivity.getString(R.string.tap_for_dictionary),
                                BitmapShape.CoachMarkPosition.TOP,
                                0, marginSize, 0)
                        .on(R.id.change_language_button)
                        .addCoachMark(R.drawable.swipe_left_flipped_vertically_64dp,
                                comicReaderActivity.getString(R.string.swipe_to_switch_languages),
                                BitmapShape.CoachMarkPosition.LEFT,
                                0, 0, marginSize);
            } else {
                tutorialShowcase.on(R.id.first_lang_text)
                        .addCoachMark(R.drawable.single_tap_flipped_vertically_64dp,
                                comicReaderActivity.getString(R.string.tap_for_dictionary),
                                BitmapShape.CoachMarkPosition.TOP,
                                0, DeviceController.convertDpToPx(100), 0)
                        .on(R.id.change_language_button)
                        .addCoachMark(R.drawable.swipe_left_flipped_horizontally_64dp,
                                comicReaderActivity.getString(R.string.swipe_to_switch_languages),
                                BitmapShape.CoachMarkPosition.LEFT,
                                0, DeviceController.convertDpToPx(TUTORIAL_MIDDLE_MARGIN_DP), 0);
            }
            tutorialShowcase.onClickContentView(R.id.main_layout,
                    new TutorialShowcaseOnClickListener())
                    .addDismissButton(comicReaderActivity.getString(R.string.next), View.GONE, view -> {
                        tutorialShowcase = null;
                        showZoomedInCoachMarksStep3(isTutorial);
                    });

            // Unlike the earlier steps, neither branch changes the toolbar.
            if (isTutorial) {
                tutorialShowcase.showOnce(TAG + "showZoomedInCoachMarksStep2");
            } else {
                tutorialShowcase.show();
            }
        }
    }

    private void showZoomedInCoachMarksStep3(boolean isTutorial) {
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            // A fully collapsed sheet gets the TOP position with the swipe-up image; otherwise the
            // mark uses BOTTOM with swipe-down.
            int marginSize = setupMarginCoachMarksStep3();

            BitmapShape.CoachMarkPosition position;
            int imageRes;
            if (comicReaderActivity.bottomSheetView.isFullyCollapsed()) {
                position = BitmapShape.CoachMarkPosition.TOP;
                imageRes = R.drawable.swipe_up_64dp;
            } else {
                position = BitmapShape.CoachMarkPosition.BOTTOM;
                imageRes = R.drawable.swipe_down_64dp;
            }

            tutorialShowcase = TutorialShowcase.from(comicReaderActivity);
            tutorialShowcase.on(R.id.collapse_expand_button)
                    .addCoachMark(imageRes, comicReaderActivity.getString(R.string.swipe_up_down_expand_collapse),
                            position, marginSize, 0, 0);
            tutorialShowcase.onClickContentView(R.id.main_layout,
                    new TutorialShowcaseOnClickListener())
                    .addDismissButton(comicReaderActivity.getString(R.string.got_it), View.GONE, view -> {
                        // This is the last step, so dismissing restores the toolbar and leaves
                        // tutorialShowcase set.
                        comicReaderActivity.showToolbar();
                    });

            if (isTutorial) {
                tutorialShowcase.showOnce(TAG + "showZoomedInCoachMarksStep3");
            } else {
                tutorialShowcase.show();
            }
        }
    }

    private void checkAudioToolsVisibility(boolean isTutorial) {
        if (comicReaderActivity.getBottomSheetView().isVisible()) {
            showCoachMarksWithAudioTools(isTutorial);
        } else {
            // Nulling the field skips the visibility guard, so this page is built even while
            // another overlay is showing.
            tutorialShowcase = null;
            showSinglePageCoachMarks(R.layout.coach_mark_reader_no_audio_tools,
                    isTutorial);
        }
    }

    private int setupMarginCoachMarksStep3() {
        // The default is 16 dp; a fully collapsed sheet raises it to 82 dp in portrait or 36 dp in
        // landscape.
        int marginSize = DeviceController.convertDpToPx(TUTORIAL_SMALL_MARGIN_DP);
        if (comicReaderActivity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            if (comicReaderActivity.bottomSheetView.isFullyCollapsed()) {
                marginSize = DeviceController.convertDpToPx(82);
            }
        } else {
            if (comicReaderActivity.bottomSheetView.isFullyCollapsed()) {
                marginSize = DeviceController.convertDpToPx(36);
            }
        }
        return marginSize;
    }

    private void showSinglePageCoachMarks(int layoutResId, boolean isTutorial) {
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            tutorialShowcase = TutorialShowcase.from(comicReaderActivity);
            tutorialShowcase.setContentView(layoutResId)
                    .addDismissButton(comicReaderActivity.getString(R.string.got_it), View.GONE, view -> {
                        // No operation needed by the dismiss view
                    })
                    .onClickContentView(R.id.main_layout,
                            new TutorialShowcaseOnClickListener());
            if (isTutorial) {
                // The key includes the layout id, so each single-page layout has its own key.
                if (tutorialShowcase.showOnce(TAG + "showSinglePageCoachMarks" + String.valueOf(layoutResId))) {
                    comicReaderActivity.hideToolbar();
                }
            } else {
                tutorialShowcase.show();
                comicReaderActivity.hideToolbar();
            }
        }
    }

    public boolean isTutorialViewVisible() {
        return tutorialShowcase != null && tutorialShowcase.isVisible();
    }

    public void dismissTutorialView() {
        if (tutorialShowcase != null) {
            // The field is not nulled, so isTutorialViewVisible then depends on the overlay's own
            // isVisible.
            tutorialShowcase.dismiss();
        }
    }

    /**
     * Non-tutorial variant: it reads the bottomSheetView field directly and always passes false
     * for isTutorial.
     */
    public void checkAudioToolsVisibility() {
        if (comicReaderActivity.bottomSheetView.isVisible()) {
            showCoachMarksWithAudioTools(false);
        } else {
            tutorialShowcase = null;
            showSinglePageCoachMarks(R.layout.coach_mark_reader_no_audio_tools, false);
        }
    }

    /**
     * Registered on each overlay's main_layout; its onClick does nothing.
     */
    private static class TutorialShowcaseOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }
}
