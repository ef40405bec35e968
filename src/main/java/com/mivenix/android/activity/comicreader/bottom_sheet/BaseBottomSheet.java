/*
 * Abstract base view for the reader's bottom sheets, which slides itself on and off screen and
 * launches voice recording through the platform speech recognizer. show, hide and hideInitial move
 * the sheet with translationY and keep a logical visibility flag that is separate from the View's
 * own visibility. startRecording mutes the music stream, removes the previous record files and
 * starts recognition for a result. setActivity and setComicReader must be called before hide,
 * startRecording or muteSystemSounds, since those methods use both references without a null
 * check.
 */
package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ComicReader;
import com.mivenix.android.activity.comicreader.ui.ComicReaderActivity;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.storage.IOUtils;

import java.io.File;

@SuppressWarnings({"ResultOfMethodCallIgnored"})
public abstract class BaseBottomSheet extends LinearLayout {
    private static final String TAG = BaseBottomSheet.class.getSimpleName();
    // Fixed offset used only by hideInitial; it keeps the sheet below the screen for any measured
    // height under 10000 px.
    private static final float INITIAL_TRANSLATION = 10000f;
    // Shared by show and hide so that both directions take the same time.
    public static final long BOTTOM_SHEET_ANIM_DURATION = 600;
    ComicReaderActivity activity;
    ComicReader comicReader;
    Bubble bubble;
    // Formatting yields "record.mp3"; this name and the .3gp one are the files deleted before each
    // new recording.
    String mp3FileName = String.format("%s%s", "record", ".mp3");
    String threeGpFileName = String.format("%s%s", "record", ".3gp");
    // Changes when an animation starts, not when it ends, so a repeated show or hide during a
    // slide is ignored.
    private boolean isVisible = false;

    public BaseBottomSheet(Context context) {
        super(context);
    }

    public BaseBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setComicReader(ComicReader comicReader) {
        this.comicReader = comicReader;
    }

    public void setActivity(ComicReaderActivity activity) {
        this.activity = activity;
    }

    // Returns true only if this call started hiding the sheet, and stops playback at the same
    // moment; it slides down by its own measured height, so the top edge ends where the bottom
    // edge was.
    public boolean hide() {
        boolean isHidden = false;
        if (isVisible) {
            isVisible = false;
            comicReader.stopMediaPlayer();
            animate().setDuration(BOTTOM_SHEET_ANIM_DURATION).translationY(getMeasuredHeight());
            isHidden = true;
        }
        return isHidden;
    }

    // Sets no duration, so the animator's default applies; the view is made VISIBLE only after it
    // has moved off-screen.
    public void hideInitial() {
        isVisible = false;
        // The listener stays on this view's ViewPropertyAnimator, so later show and hide slides
        // also end by setting VISIBLE, which changes nothing once the view is visible.
        animate().translationY(INITIAL_TRANSLATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public void show() {
        if (!isVisible) {
            isVisible = true;
            animate().translationY(0).setDuration(BOTTOM_SHEET_ANIM_DURATION);
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    public Bubble getBubble() {
        return bubble;
    }

    public void startRecording(String prompt) {
        // Once the recognizer starts, the stream stays muted after this method returns. Only
        // muteSystemSounds(false) restores it.
        muteSystemSounds(true);
        // Clears both files first, so any recorded audio read later comes from this session.
        deleteRecordedAudioFiles();
        String language = comicReader.getLang().toLowerCase();
        try {
            Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
            // Undocumented extras that ask the recognizer to also return the captured audio in AMR
            // format.
            voiceIntent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
            voiceIntent.putExtra("android.speech.extra.GET_AUDIO", true);
            // The result arrives in the activity's onActivityResult under request code 1500, which
            // must match there.
            activity.startActivityForResult(voiceIntent, 1500);
        } catch (ActivityNotFoundException ex) {
            // The recognizer never started, so the mute from above is undone here before the
            // dialog opens.
            muteSystemSounds(false);
            activity.showAskDialog(R.string.voice_recognition_is_disabled, R.string.do_you_want_to_enable_it, R.string.agree, R.string.dismiss, (dialog, i) -> {
                Intent installGoogleRecognitionApp = new Intent(Intent.ACTION_VIEW);
                // Opens the store's details page for a recognizer app package when the user
                // agrees.
                installGoogleRecognitionApp.setData(Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox"));
                activity.startActivity(installGoogleRecognitionApp);
            });
        }
    }

    // From API 23 only the music stream is muted, through adjustStreamVolume; older versions use
    // setStreamMute on both the music and the system stream.
    public void muteSystemSounds(boolean mute) {
        AudioManager audioM = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            if (mute)
                audioM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            else
                audioM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            //noinspection deprecation
            audioM.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            //noinspection deprecation
            audioM.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
        }
    }

    // Delete results are ignored, so files that are missing are not an error.
    private void deleteRecordedAudioFiles() {
        File mp3 = new File(resolveAudioFile(mp3FileName));
        File threeGp = new File(resolveAudioFile(threeGpFileName));
        if (!mp3.delete()) {
        }
        if (!threeGp.delete()) {
        }
    }

    // Joins the audio directory and the file name with "/".
    String resolveAudioFile(String fileName) {
        return String.format("%s/%s", IOUtils.getAudioDir(getContext()), fileName);
    }
}
