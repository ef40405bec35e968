/*
 * Plays per-bubble mp3 clips on one reused MediaPlayer, in one language or two back to back, and
 * signals the caller through a Handler.Callback when done. Clip paths join the storage directory
 * chosen via the ComicReader, the key, the current page index, a speed folder, the language and
 * the bubble key. For encrypted titles the file returned by IOUtils.decryptFile is played and
 * deleted on completion, error or failure. The paused flag makes the next playAudio resume the
 * loaded clip, and lastAudioPath tells the two-language flow which clip it stopped in.
 */
package com.mivenix.android.storage;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ComicReader;
import com.mivenix.android.model.Bubble;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class AudioHelper {

    private static final String TAG = AudioHelper.class.getSimpleName();
    /**
     * Single instance for the helper's lifetime; playAudioFile stops and resets it before each
     * clip, and releaseMediaPlayer ends it.
     */
    private MediaPlayer mediaPlayer;
    private ComicReader comicReader;
    /**
     * True only after pauseMediaPlayer paused a playing clip; cleared by the completion handlers,
     * checkSecondLangRead, unpauseMediaPlayer or setPaused.
     */
    private boolean paused;
    private Bubble lastBubble;
    private String key;
    /**
     * Path most recently passed to playAudioFile; it starts empty, so it matches no built path
     * until a clip is requested.
     */
    private String lastAudioPath = "";
    /**
     * File handed to the player for the last clip; a decrypted temporary copy when encrypted.
     */
    private File audioFile;

    public AudioHelper(String key, ComicReader comicReader) {
        mediaPlayer = new MediaPlayer();
        this.comicReader = comicReader;
        this.key = key;
    }

    public void setComicReader(ComicReader comicReader) {
        this.comicReader = comicReader;
    }

    /**
     * When paused, all clip arguments are ignored and the loaded clip resumes, unless it is within
     * 300 ms of its end: with a 4000 ms clip paused at 3800, 3800 < 3700 fails, so the clip counts
     * as finished and the callback runs at once.
     */
    public void playAudio(Context context, Bubble bubble, String lang,
                          Handler.Callback onCompletionListener, VelocityType velocityType, boolean isPreviewBuffCopy) {
        if (paused) {
            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() - 300) {
                // This replaces the listener set in playAudioFile, so deletion here goes through
                // the remembered audioFile.
                mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                    deleteDecryptedCopy();
                    paused = false;
                    onCompletionListener.handleMessage(new Message());
                });
                mediaPlayer.start();
            } else {
                deleteDecryptedCopy();
                paused = false;
                onCompletionListener.handleMessage(new Message());
            }
        } else {
            lastBubble = bubble;
            checkIsRateNeeded(bubble);
            String directoryName = getFolderName(context, isPreviewBuffCopy);
            int pagePosition = comicReader.getPageIndex();
            String audioFolder = getFolderName(velocityType);
            String audioPath = getAudioPath(bubble, lang, directoryName, pagePosition, audioFolder);
            playAudioFile(context, audioPath, onCompletionListener);
        }
    }

    /**
     * Plays lang1's then lang2's clip with matching highlights; onCompletionListener goes only to
     * the second clip, so it fires after the pair. A resumed clip is identified by comparing
     * lastAudioPath with the lang1 path.
     */
    public void playAudio(Context context, Bubble bubble, String lang1, String lang2,
                          Handler.Callback onCompletionListener, VelocityType velocityType, boolean isPreviewBuffCopy) {
        if (paused) {
            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() - 300) {
                boolean isReadingFirstBubble = isReadingFirstBubble(context, bubble, isPreviewBuffCopy, velocityType, lang1);
                if (isReadingFirstBubble) {
                    comicReader.highlightFirstBubble();
                } else {
                    comicReader.highlightSecondBubble();
                }
                // When the resumed clip ends while isInLzAnimationMode() is false, nothing further
                // runs: paused stays set and onCompletionListener is not called.
                mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                    deleteDecryptedCopy();
                    if (comicReader.getViewPager().isInLzAnimationMode()) {
                        checkSecondLangRead(context, bubble, lang1, lang2, onCompletionListener, velocityType, isPreviewBuffCopy);
                    }
                });
                mediaPlayer.start();
            } else {
                deleteDecryptedCopy();
                checkSecondLangRead(context, bubble, lang1, lang2, onCompletionListener, velocityType, isPreviewBuffCopy);
            }
        } else {
            lastBubble = bubble;
            String directoryName = getFolderName(context, isPreviewBuffCopy);
            int pagePosition = comicReader.getPageIndex();
            String audioFolder = getFolderName(velocityType);
            String audioPath1 = getAudioPath(bubble, lang1, directoryName, pagePosition, audioFolder);
            String audioPath2 = getAudioPath(bubble, lang2, directoryName, pagePosition, audioFolder);

            // The first clip's callback starts the second only if isInLzAnimationMode() is true at
            // that moment; otherwise the pair stops after lang1 and the caller is not called back.
            comicReader.highlightFirstBubble();
            playAudioFile(context, audioPath1, msg -> {
                if (comicReader.getViewPager().isInLzAnimationMode()) {
                    comicReader.highlightSecondBubble();
                    playAudioFile(context, audioPath2, onCompletionListener);
                }
                return false;
            });
        }
    }

    /**
     * Continues a pair after its current clip ends: if lastAudioPath is lang1's path the lang2
     * clip plays next, otherwise the pair was already on lang2, so paused is cleared and the
     * caller notified.
     */
    private void checkSecondLangRead(Context context, Bubble bubble, String lang1, String lang2,
                                     Handler.Callback onCompletionListener, VelocityType velocityType, boolean isPreviewBuffCopy) {
        lastBubble = bubble;
        String directoryName = getFolderName(context, isPreviewBuffCopy);
        int pagePosition = comicReader.getPageIndex();
        String audioFolder = getFolderName(velocityType);
        String audioPath1 = getAudioPath(bubble, lang1, directoryName, pagePosition, audioFolder);
        if (lastAudioPath.equals(audioPath1)) {
            String audioPath2 = getAudioPath(bubble, lang2, directoryName, pagePosition, audioFolder);
            comicReader.highlightSecondBubble();
            playAudioFile(context, audioPath2, onCompletionListener);
        } else {
            paused = false;
            onCompletionListener.handleMessage(new Message());
        }
    }

    /**
     * Rebuilds this bubble's lang1 path and compares it with lastAudioPath; true means the paused
     * clip is the first of the pair. It also sets lastBubble.
     */
    private boolean isReadingFirstBubble(Context context, Bubble bubble, boolean isPreviewBuffCopy,
                                         VelocityType velocityType, String lang1) {
        lastBubble = bubble;
        String directoryName = getFolderName(context, isPreviewBuffCopy);
        int pagePosition = comicReader.getPageIndex();
        String audioFolder = getFolderName(velocityType);
        String audioPath = getAudioPath(bubble, lang1, directoryName, pagePosition, audioFolder);
        return lastAudioPath.equals(audioPath);
    }

    /**
     * Sends the rate broadcast when the reader's last bubble key is non-empty and equals this
     * bubble's key; getLastBubbleKey must not return null, since isEmpty is called on it.
     */
    private void checkIsRateNeeded(Bubble bubble) {
        String lastBubbleKey = comicReader.getLastBubbleKey();
        if (!lastBubbleKey.isEmpty() && lastBubbleKey.equals(bubble.getBubbleKey())) {
            comicReader.sendRateBroadcast();
        }
    }

    /**
     * Demo takes precedence: when isDemo() is true the demo directory is used whatever
     * isPreviewBuffCopy says.
     */
    @NonNull
    private String getFolderName(Context context, boolean isPreviewBuffCopy) {
        return comicReader.isDemo() ? IOUtils.getComicDemoDir(context).getAbsolutePath()
                : (isPreviewBuffCopy ? IOUtils.getComicPreviewDir(context).getAbsolutePath() : IOUtils.getComicFullDir(context).getAbsolutePath());
    }

    /**
     * Only NORMAL maps to the normal folder; SLOW and any other value map to the slow one, and a
     * null value throws NullPointerException from the switch.
     */
    private String getFolderName(VelocityType velocityType) {
        switch (velocityType) {
            case NORMAL: {
                return "/audio_normal/";
            }
            case SLOW:
            default: {
                return "/audio_slow/";
            }
        }
    }

    /**
     * Example: directoryName /d, key k, page 3, NORMAL, lang en and bubble key b7 give
     * /d/k/3/audio_normal/en/b7.mp3; the speed folder supplies the slashes around itself.
     */
    @NonNull
    private String getAudioPath(Bubble bubble, String lang, String directoryName, int pageIndex, String audioFolder) {
        return directoryName + "/" + key + "/" + String.valueOf(pageIndex) + audioFolder + lang + "/" + bubble.getBubbleKey() + ".mp3";
    }

    private void playAudioFile(Context context, String audioPath, Handler.Callback onCompletionListener) {
        // Recorded before any step that can fail, so it names this clip even when decryption
        // fails.
        lastAudioPath = audioPath;
        String currentUserName = UserSharedPreferences.readUserName(context);
        File file;
        // Stopping then resetting returns the player to its idle state, which setDataSource
        // requires.
        stopMediaPlayer();
        mediaPlayer.reset();
        if (comicReader.isEncrypted()) {
            try {
                file = IOUtils.decryptFile(currentUserName, new File(audioPath));
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
                comicReader.showToast(R.string.file_error);
                return;
            }
        } else {
            file = new File(audioPath);
        }
        audioFile = file;
        Uri uri = new Uri.Builder().path(file.getPath()).build();
        try {
            mediaPlayer.setDataSource(context, uri);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            mediaPlayer.setAudioAttributes(attributes);

            // Decrypted temporary copies are removed once playback ends or fails
            mediaPlayer.setOnCompletionListener(new OnCompletionListener(msg -> {
                if (comicReader.isEncrypted()) {
                    file.delete();
                }
                paused = false;
                onCompletionListener.handleMessage(new Message());
                return false;
            }));
            // Returning false lets MediaPlayer go on to call the completion listener, so an error
            // also clears paused and calls the callback after the delete.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                if (comicReader.isEncrypted()) {
                    file.delete();
                }
                return false;
            });

            // If this or setDataSource fails, playback never starts and the callback is called at
            // once.
            mediaPlayer.prepare();

        } catch (IOException | IllegalStateException e) {
            // Unlike the completion listener, this path leaves paused unchanged.
            e.printStackTrace();
            if (comicReader.isEncrypted()) {
                file.delete();
            }
            onCompletionListener.handleMessage(new Message());
            return;
        }
        mediaPlayer.start();
    }

    /**
     * Does nothing for unencrypted titles or before any clip; audioFile is not cleared, so a later
     * call tries the same file again.
     */
    private void deleteDecryptedCopy() {
        if (comicReader.isEncrypted() && audioFile != null) {
            audioFile.delete();
        }
    }

    /**
     * Stops only a playing player and ignores any exception, such as IllegalStateException from a
     * player in a state where isPlaying or stop is not allowed.
     */
    public void stopMediaPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception ignored) {
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * paused is set only when a clip was actually playing, so pausing an idle player leaves the
     * next playAudio loading a fresh clip.
     */
    public void pauseMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public enum VelocityType {
        SLOW, NORMAL
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public Bubble getLastBubble() {
        return lastBubble;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Resumes without changing the completion listener, unlike the paused branches of playAudio.
     */
    public void unpauseMediaPlayer() {
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    private static class OnCompletionListener implements MediaPlayer.OnCompletionListener {

        private Handler.Callback callback;

        OnCompletionListener(Handler.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            callback.handleMessage(new Message());
        }
    }

}
