/*
 * Drives the comic reader's bottom sheet, which shows one speech bubble's text in two languages
 * and offers play, slow play, record, language-switch and collapse controls. onFinishInflate picks
 * a layout from the screen's orientation and dp size, binds the annotated fields with ButterKnife,
 * then runs init to attach touch and toggle handlers. fill must run before show, highlightBubble
 * or a recording, since it sets the bubble, the notReverse flag and both language codes. A
 * recording comes back through onActivityResult: a worker thread copies the audio to a local file,
 * scores each recognition candidate against the top text and stores the best score in closeEnough.
 * A passing score has the file converted to MP3 and then AAC before the result sheet opens, and
 * collapse state is held by BottomSheetAnimationHelper.
 */
package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.SwipeTouchListener;
import com.mivenix.android.activity.comicreader.voicematch.Analyzer;
import com.mivenix.android.activity.comicreader.voicematch.VoiceMatchResults;
import com.mivenix.android.audio.AndroidAudioConverter;
import com.mivenix.android.audio.callback.IConvertCallback;
import com.mivenix.android.audio.model.AudioFormat;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.storage.AudioHelper;
import com.mivenix.android.ui.controls.popup_text_view.PopUpSpanTextView;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BottomSheetView extends BaseBottomSheet {

    static final String TAG = BottomSheetView.class.getSimpleName();

    @BindView(R.id.change_language_button)
    JellyToggleButton changeLanguageButton;

    @BindView(R.id.bottom_nav_buttons)
    RelativeLayout bottomNavButtonsLayout;

    @BindView(R.id.record_button)
    ImageButton recordButton;

    @BindView(R.id.lz_play_button)
    public ImageButton lzPlayButton;

    @BindView(R.id.replay_button)
    public ImageButton replayButton;

    @BindView(R.id.slow_play_button)
    ImageButton slowPlayButton;

    @BindView(R.id.first_lang_text)
    public PopUpSpanTextView firstLangTextView;


    @BindView(R.id.second_lang_text)
    PopUpSpanTextView secondLangTextView;

    @BindView(R.id.text_container)
    RelativeLayout textContainer;

    @BindView(R.id.line)
    View firstLine;

    @BindView(R.id.line2)
    View secondLine;

    @BindView(R.id.collapse_lines_wrapper)
    RelativeLayout collapseLinesWrapper;

    @BindView(R.id.collapse_expand_button)
    View collapseExpandButton;

    private Unbinder unbinder;
    /**
     * True after the LZ play button starts the animation and false after it stops it;
     * setLzButtonColored can also set it from outside, and updateLzPlayButtonDrawable reads it to
     * choose the colored or gray icon.
     */
    private boolean lzButtonColored;
    /**
     * True when the bubble's text1 in languageCode1 is shown on top. It decides which toggle side
     * counts as a language change and which text view highlightBubble marks.
     */
    private boolean notReverse;
    private String languageCode2;
    private String languageCode1;

    /**
     * Match score of the latest recording, written by analyzeResults on the worker thread and then
     * read by the result sheet callbacks and getCloseEnough.
     */
    double closeEnough = 0;

    public BottomSheetView(Context context) {
        super(context);
    }

    public BottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCloseEnough(double closeEnough) {
        this.closeEnough = closeEnough;
    }

    /**
     * Chooses and inflates the layout before binding, so the bound fields exist by the time init
     * runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both sizes are in dp. They are compared against 600 and 720 to choose a layout variant.
        int width = DeviceController.getScreenWidthDp(getContext());
        int height = DeviceController.getScreenHeightDp(getContext());

        // In landscape the height decides: 800x480 gets the landscape layout, and a height of 800
        // gets the w720dp variant. In portrait the width decides: 360 gives the plain portrait
        // layout, 700 the w600dp one and 800 the w720dp one.
        if (width > height) {
            int resource = 0;
            if (height <= 600) {
                resource = R.layout.comic_reader_bottom_sheet_landscape;
            } else if (height > 600 && height <= 720) {
                resource = R.layout.comic_reader_bottom_sheet_landscape;
            } else if (height > 720) {
                resource = R.layout.comic_reader_bottom_sheet_landscape_w720dp;
            }
            View layout = layoutInflater.inflate(resource, this, true);
            unbinder = ButterKnife.bind(layout);

        } else {
            int resource = 0;
            if (width <= 600) {
                resource = R.layout.comic_reader_bottom_sheet_portrait;
            } else if (width > 600 && width <= 720) {
                resource = R.layout.comic_reader_bottom_sheet_portrait_w600dp;
            } else if (width > 720) {
                resource = R.layout.comic_reader_bottom_sheet_portrait_w720dp;
            }
            View layout = layoutInflater.inflate(resource, this, true);
            unbinder = ButterKnife.bind(layout);
        }
        // Must come after binding, because init dereferences bound views.
        init();
    }

    private void init() {
        // Touches on the text area are passed on to the reader's view pager, so a swipe over the
        // text still turns pages. The pager's handled flag is returned.
        textContainer.setOnTouchListener((view, motionEvent) -> {
            performClick();
            return comicReader.getViewPager().dispatchTouchEvent(motionEvent);
        });

        changeLanguageButton.setBackgroundColorRes(R.color.md_grey_500);
        changeLanguageButton.setThumbColorRes(R.color.white);
        changeLanguageButton.setTextColorRes(R.color.lz_dark_grey);
        changeLanguageButton.setOnStateChangeListener((progress, state, jtb) -> {
            // && binds tighter than ||, so a change fires only when the thumb moves to the side
            // opposite the current arrangement. That is RIGHT when notReverse and LEFT when
            // reversed. Once the reader reports the change, show() resyncs the toggle.
            if (notReverse && state == State.RIGHT || !notReverse && state == State.LEFT) {
                comicReader.changeLang((message) -> {
                    show();
                    return false;
                });
            }
        });

        // A tap or a vertical swipe on the handle is passed to the animation helper as a gesture
        // type, and the helper collapses or expands the sheet.
        collapseExpandButton.setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onClick() {
                BottomSheetAnimationHelper.animate(BottomSheetView.this, BottomSheetAnimationHelper.GestureType.TAP);
            }

            @Override
            public void onSwipeTop() {
                BottomSheetAnimationHelper.animate(BottomSheetView.this, BottomSheetAnimationHelper.GestureType.SWIPE_TOP);
            }

            @Override
            public void onSwipeBottom() {
                BottomSheetAnimationHelper.animate(BottomSheetView.this, BottomSheetAnimationHelper.GestureType.SWIPE_BOTTOM);
            }
        });
    }

    /**
     * onClick only flips lzButtonColored, so the icon changes only when this method is called
     * afterwards.
     */
    public void updateLzPlayButtonDrawable() {
        if (lzButtonColored) {
            lzPlayButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_lz_play_button));
        } else {
            lzPlayButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_lz_play_button_gray));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The bindings stay in place while the activity is recreated for a configuration change.
        // Otherwise every bound field is nulled, and later access to it would fail.
        if (!comicReader.isChangingConfigurations()) {
            unbinder.unbind();
        }
    }

    /**
     * Handles the four buttons bound in BottomSheetView_ViewBinding. Both play buttons replay the
     * current bubble at different velocities.
     */
    @OnClick({R.id.lz_play_button, R.id.replay_button, R.id.slow_play_button, R.id.record_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.replay_button:
                comicReader.playAudio(bubble, AudioHelper.VelocityType.NORMAL);
                break;
            case R.id.slow_play_button:
                comicReader.playAudio(bubble, AudioHelper.VelocityType.SLOW);
                break;
            case R.id.record_button:
                // The Wi-Fi check runs only when the permission check passes. The sheet hides
                // before recording starts, and the top text is passed as the phrase to say.
                if (activity.checkForRecordPermission() && activity.checkWifiAndAsk()) {
                    hide();
                    startRecording(firstLangTextView.getText().toString());
                }
                break;
            case R.id.lz_play_button:
                // Each press alternates between starting and stopping the LZ animation.
                if (!lzButtonColored) {
                    lzButtonColored = true;
                    comicReader.startLzAnimation();
                } else {
                    lzButtonColored = false;
                    comicReader.stopLzAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Example: with notReverse true, the top view gets text1 labelled languageCode1 and the bottom
     * view gets text2. With notReverse false the two texts and their codes swap places.
     */
    public void fill(Bubble bubble, boolean notReverse) {
        this.notReverse = notReverse;
        this.bubble = bubble;
        languageCode1 = comicReader.getComicReaderTitle().getLanguageCode1();
        languageCode2 = comicReader.getComicReaderTitle().getLanguageCode2();

        changeLanguageButton.setLeftText(languageCode1);
        changeLanguageButton.setRightText(languageCode2);

        if (notReverse) {
            firstLangTextView.init(bubble.getBubbleKey(), bubble.getText1(), languageCode1, languageCode2);
            secondLangTextView.init(bubble.getBubbleKey(), bubble.getText2(), languageCode2, languageCode1);
        } else {
            firstLangTextView.init(bubble.getBubbleKey(), bubble.getText2(), languageCode2, languageCode1);
            secondLangTextView.init(bubble.getBubbleKey(), bubble.getText1(), languageCode1, languageCode2);
        }

        // Runs after both views are initialised, so the line count reflects the new text.
        configureSecondLangTextViewHeight();

        // When the activity is being restored, the language views are collapsed again.
        if(activity.getSavedInstanceState() != null){
            BottomSheetAnimationHelper.collapseLangViews(this, firstLangTextView, secondLangTextView);
        }
    }

    private void configureSecondLangTextViewHeight() {
        // Text wrapping past one line always gets the extra padding. Single-line text resets the
        // padding only while the first level is collapsed.
        if (secondLangTextView.getUpdatedLinesCount() > 1) {
            BottomSheetAnimationHelper.animateSecondLangPadding(true, this);
        } else {
            if (BottomSheetAnimationHelper.isFirstCollapsed()) {
                BottomSheetAnimationHelper.animateSecondLangPadding(false, this);
            }
        }
    }

    @Override
    public void show() {
        // The toggle is synced to the current arrangement before showing: unchecked when
        // notReverse and checked when reversed. The state listener in init then compares against
        // the correct starting side.
        if (notReverse) {
            changeLanguageButton.setCheckedImmediately(false, false);
        } else {
            changeLanguageButton.setCheckedImmediately(true, false);
        }
        super.show();
    }

    public void onActivityResult(int resultCode, Intent data) {
        // Runs before the result code is checked, so system sounds are unmuted even when recording
        // was cancelled.
        muteSystemSounds(false);
        Uri selectedAudio = data.getData();
        ContentResolver contentResolver = activity.getContentResolver();

        // Results other than RESULT_OK end here without any further handling.
        if (resultCode == Activity.RESULT_OK) {
            // Copy the recorded audio into the local file, then analyse the recognition results
            new Thread(() -> {
                InputStream in = null;
                try {
                    in = contentResolver.openInputStream(selectedAudio);
                    // The recording is written to the file resolved from threeGpFileName, which
                    // the MP3 conversion later reads.
                    File outFile = new File(resolveAudioFile(threeGpFileName));
                    try (OutputStream out = new FileOutputStream(outFile)) {
                        byte[] buf = new byte[1024];
                        int len;
                        if (in != null) {
                            // Copies the stream in 1024-byte chunks until read returns -1.
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        }
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (in != null) {
                        in.close();
                    }

                    // Runs on this worker thread after the copy and the close, which is why the UI
                    // work further down goes through runOnUiThread.
                    analyzeAudio(data, resultCode);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    private void analyzeAudio(Intent data, int resultCode) {
        // EXTRA_RESULTS holds the recognizer's candidate transcriptions.
        ArrayList<String> matches = data
                .getExtras().getStringArrayList(RecognizerIntent.EXTRA_RESULTS);

        // With no candidates the progress dialog is dismissed and the user is asked to try again.
        if (matches == null || matches.size() == 0) {
            activity.runOnUiThread(() -> {
                activity.dismissProgressDialog();
                activity.showToast(R.string.please_try_again);
            });
        } else {
            int size = matches.size();
            List<Double> matchList = new ArrayList<>(size);

            // Scores every candidate against the top text, with special characters stripped from
            // both. The reader's current language is lowercased before it is passed in.
            for (int i = 0; i < size; i++) {
                matchList.add(Analyzer.parseVoice(
                        Analyzer.removeSpecialCharacters(firstLangTextView.getText().toString()),
                        Analyzer.removeSpecialCharacters(matches.get(i)),
                        comicReader.getConfig().getLanguages(),
                        comicReader.getLang().toLowerCase(), 1).getMatchScore());
            }

            // indexOf returns the first candidate with the top score, so ties go to the earliest
            // one. For scores [0.4, 0.9, 0.9] index 1 wins. That candidate is parsed again to get
            // its full results.
            double score = Collections.max(matchList);
            analyzeResults(Analyzer.parseVoice(
                    Analyzer.removeSpecialCharacters(firstLangTextView.getText().toString()),
                    Analyzer.removeSpecialCharacters(matches.get(matchList.indexOf(score))),
                    comicReader.getConfig().getLanguages(),
                    comicReader.getLang().toLowerCase(), 1), resultCode);
        }
    }

    private void analyzeResults(VoiceMatchResults voiceMatchResults, int resultCode) {
        // Stored in the field so the result sheet and getCloseEnough see the same score.
        closeEnough = voiceMatchResults.getMatchScore();

        // Debug accounts get the dialog whether the score passes or fails.
        if (comicReader.isDebugAccount()) {
            activity.runOnUiThread(() -> comicReader.showDebugDialog(voiceMatchResults, resultCode, closeEnough));
        }

        // A score below the minimum skips audio conversion and shows the result sheet right away.
        if (closeEnough < Analyzer.MINIMUM_MATCH_PERCENT) {

            activity.runOnUiThread(() -> {
                activity.dismissProgressDialog();
                comicReader.showResultBottomSheet(bubble, closeEnough);
            });

        } else {
            // A passing score has the 3gp file converted to MP3, and convertToAac runs on success.
            // Either failure dismisses the progress dialog and shows a retry toast.
            IConvertCallback callback = new IConvertCallback() {
                @Override
                public void onSuccess(File convertedFile) {
                    convertToAac();
                }

                @Override
                public void onFailure(Exception error) {
                    activity.dismissProgressDialog();
                    activity.showToast(R.string.please_try_again);
                }
            };

            new AndroidAudioConverter().setFile(new File(resolveAudioFile(threeGpFileName))).setFormat(AudioFormat.MP3)
                    .setCallback(callback)
                    .convert(getContext());
        }
    }

    /**
     * Reads the file resolved from mp3FileName, so it depends on the MP3 step having produced that
     * file. Success opens the result sheet with the stored closeEnough.
     */
    void convertToAac() {
        new AndroidAudioConverter()
                .setFile(new File(resolveAudioFile(mp3FileName)))
                .setFormat(AudioFormat.AAC)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        activity.dismissProgressDialog();
                        comicReader.showResultBottomSheet(bubble, closeEnough);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        activity.dismissProgressDialog();
                        activity.showToast(R.string.please_try_again);
                    }
                }).convert(getContext());
    }

    /**
     * The record button and the word spans in both text views follow the flag. Nav buttons always
     * animate when disabling, but when enabling they animate only if the sheet is visible.
     */
    public void enableDisableBottomControls(boolean enable) {
        recordButton.setClickable(enable);
        firstLangTextView.setSpanClickable(enable);
        secondLangTextView.setSpanClickable(enable);

        if(!enable || isVisible()) {
            BottomSheetAnimationHelper.animateNavButtons(enable, getResources().getConfiguration().orientation, this);
        }
    }

    public void setLzButtonColored(boolean lzButtonColored) {
        this.lzButtonColored = lzButtonColored;
    }

    /**
     * Height of the nav button bar in pixels; it is 0 before layout.
     */
    float getButtonsBarHeight() {
        return bottomNavButtonsLayout.getHeight();
    }

    public void disableLzPlay() {
        lzPlayButton.setClickable(false);
    }

    /**
     * lzPlayButton is null after unbind, so the null case is logged to Crashlytics instead of
     * throwing.
     */
    public void enableLzPlay() {
        if (lzPlayButton != null) {
            lzPlayButton.setClickable(true);
        } else {
            Crashlytics.logException(new Exception("lzPlayButton was null!"));
        }
    }

    /**
     * Collapse state is read from and written to BottomSheetAnimationHelper, not this view, and so
     * are the related methods below.
     */
    public int getCollapsedState() {
        return BottomSheetAnimationHelper.getCollapseState();
    }

    public void setCollapsedState(int state) {
        BottomSheetAnimationHelper.setCollapseState(state);
    }

    public double getCloseEnough() {
        return closeEnough;
    }

    public void enableAnimateButtons() {
        BottomSheetAnimationHelper.setAnimateButtons(true);
    }

    public boolean isFullyCollapsed(){
        return BottomSheetAnimationHelper.isSecondCollapsed();
    }

    public String getFirstLangText() {
        return firstLangTextView.getText().toString();
    }

    public void resetCollapsedState() {
        BottomSheetAnimationHelper.resetCollapseState();
    }

    /**
     * Example: with notReverse false and language equal to languageCode2, the top view (which
     * shows text2) is highlighted and the bottom view turns white. Any language that is not on top
     * highlights the bottom view.
     */
    public void highlightBubble(String language) {
        Drawable drawable;
        if(language.equals(languageCode1) && notReverse || language.equals(languageCode2) && !notReverse) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.dark_highlight);
            firstLangTextView.setBackgroundDrawable(drawable);
            secondLangTextView.setBackgroundColor(Color.WHITE);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.dark_highlight);
            firstLangTextView.setBackgroundColor(Color.WHITE);
            secondLangTextView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets both views back to a plain white background.
     */
    public void clearHighlight(){
        firstLangTextView.setBackgroundColor(Color.WHITE);
        secondLangTextView.setBackgroundColor(Color.WHITE);
    }
}
