/*
 * Contract between the comic reader screen and its helpers, exposing the view pager, config, page
 * and title data, audio playback, orientation and screen-dimming control, toolbar, bottom sheet,
 * and the dark overlay with its zoom animation. In these files SwipeAnimationHelper drives it
 * during frame swipes: it turns pager swiping off, sets the overlay's transparent frame, zooms
 * through getZoomAnimationHelper, and turns swiping back on once the zoom reports completion.
 */
package com.mivenix.android.activity.comicreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.mivenix.android.activity.comicreader.bottom_sheet.BottomSheetView;
import com.mivenix.android.activity.comicreader.voicematch.VoiceMatchResults;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.ComicReaderPage;
import com.mivenix.android.model.ComicReaderTitle;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.Frame;
import com.mivenix.android.storage.AudioHelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

public interface ComicReader {
    ComicViewPager getViewPager();

    Config getConfig();

    void changeLang(Handler.Callback callback);

    Intent getIntent();

    void showToast(int title);

    boolean checkWifiAndAsk();

    boolean isDemo();

    List<ComicReaderPage> getComicReaderPages();

    ComicReaderTitle getComicReaderTitle();

    void drawCircle(Bubble bubble);

    void playAudio(Bubble bubble, AudioHelper.VelocityType type);

    void playAudio(Bubble bubble, AudioHelper.VelocityType type, Handler.Callback callback);

    void saveNote(Bubble clickedBubble);

    void unlockScreenRotation();

    void lockOrientation(int orientation);

    void showResultBottomSheet(Bubble clickedBubble, double score);

    boolean isEncrypted();

    boolean isEntitlementPreview();

    String getLang();

    String getTitleSecondLangCode();

    ZoomAnimationHelper getZoomAnimationHelper();

    Frame getLastFrame();

    void setLastFrame(Frame lastFrame);

    void disableScreenDimming();

    void enableScreenDimming();

    int resolvePageNumber(String requestedAnchor);

    void setToolbarSubtitle();

    String getTitleFirstLangCode();

    boolean isChangingConfigurations();

    void showToolbar();

    void highlightFirstBubble();

    void startLzAnimation();

    void highlightSecondBubble();

    String getLastBubbleKey();

    float getComicPageWidth();

    float getComicPageHeight();

    boolean onSingleTap(MotionEvent event);

    /**
     * Declares the javax.crypto checked exceptions, so callers must handle padding, algorithm and
     * key failures whenever the frame image is produced.
     */
    Bitmap getFrameImage() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException;

    void animateContainer(AnimationSet animationSet);

    void animateDarkOverlay(AlphaAnimation alphaAnimation, boolean isDrawingDarkOverlay);

    DarkOverlayView getDarkOverlay();

    void invalidateZoomAnimationHelper();

    int getPageIndex();

    /**
     * SwipeAnimationHelper calls this before each swipe zoom so the highlighted frame matches the
     * frame being zoomed to.
     */
    void setTransparentFrame(Frame frame);

    void showDebugDialog(VoiceMatchResults voiceMatchResults, int offline, double confidence);

    BottomSheetView getBottomSheetView();

    void sendRateBroadcast();

    boolean hideBottomSheet();

    boolean previousPageAvailable();

    void stopLzAnimation();

    boolean isDebugAccount();

    void stopMediaPlayer();

    boolean isOrientationPortrait();
}
