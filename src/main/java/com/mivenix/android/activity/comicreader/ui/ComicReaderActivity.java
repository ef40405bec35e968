/*
 * Abstract activity that shows a comic for reading. On a fresh start it takes the title key and
 * the encryption flag from the intent, waits for onFetchConfigReady, fetches the library and then
 * loads the title and pages from local storage, either encrypted or plain. From these it builds
 * one list of image paths per language and wires up the view pager, the audio helper, the zoom
 * helper and the bottom sheets. Taps are turned into zooming, audio playback and bubble details.
 * Across a configuration change every object and field is parked in the SaveInstanceStateManager
 * singleton rather than the Bundle, and onCreate restores from there instead of reading the
 * intent. Each loaded page image goes through onImageLoadedCallback, which resumes the LZ
 * animation, zooms back in or zooms to the last read frame. When the activity is finally
 * destroyed, the reading position goes to the server or to an offline cache, and the audio player
 * is released.
 */
package com.mivenix.android.activity.comicreader.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.DeviceController;
import com.mivenix.android.PermissionManager;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.comicreader.CoachMarksScreen;
import com.mivenix.android.activity.comicreader.ComicReader;
import com.mivenix.android.activity.comicreader.ComicViewPager;
import com.mivenix.android.activity.comicreader.DarkOverlayView;
import com.mivenix.android.activity.comicreader.ToolbarDelegate;
import com.mivenix.android.activity.comicreader.TutorialDelegate;
import com.mivenix.android.activity.comicreader.ZoomAnimationHelper;
import com.mivenix.android.activity.comicreader.adapter.ComicPageAdapter;
import com.mivenix.android.activity.comicreader.bottom_sheet.BottomSheetView;
import com.mivenix.android.activity.comicreader.bottom_sheet.ResultBottomSheet;
import com.mivenix.android.activity.comicreader.save_note.CircleArrowAnimator;
import com.mivenix.android.activity.comicreader.saved_instance_state.SaveInstanceStateManager;
import com.mivenix.android.activity.comicreader.voicematch.VoiceMatchResults;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.ComicReaderPage;
import com.mivenix.android.model.ComicReaderTitle;
import com.mivenix.android.model.Frame;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.page.LibraryPage;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetLibraryRequest;
import com.mivenix.android.network.request.SaveLastReadRequest;
import com.mivenix.android.network.request.SaveNoteRequest;
import com.mivenix.android.storage.AudioHelper;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.storage.database.LastReadRepository;
import com.mivenix.android.storage.database.RequestsCacheDbHelper;
import com.mivenix.android.ui.controls.popup_text_view.TextLineUtils;
import com.mivenix.android.util.FabricUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base functionality for reading a comic book.
 * Adds and customizes certain features of the comic based on
 * the title and reader pages.
 */
public abstract class ComicReaderActivity<T extends ComicPageAdapter> extends BaseActivity
        implements CoachMarksScreen, ComicReader {
    public static final String EXTRA_COMIC_READER_LAST_PAGE = "last_page";
    public static final String EXTRA_COMIC_READER_PAGE_KEY = "page_key";
    public static final String EXTRA_COMIC_READER_TITLE_KEY = "title_key";
    /**
     * The value is read as a string and parsed with Boolean.parseBoolean, so only "true" in any
     * letter case turns on encrypted reading; a missing extra or any other text means plain
     * storage.
     */
    public static final String EXTRA_COMIC_READER_IS_ENCRYPTED = "is_encrypted";
    /**
     * Removed from store title keys before last-read and note requests, so "preview_abc" and "abc"
     * are sent as the same key "abc".
     */
    public static final String PREVIEW_STORE_TITLE_KEY_PREFIX = "preview_";
    private final static String TAG = ComicReaderActivity.class.getSimpleName();
    /**
     * ButterKnife fills these views in onCreate after setContentView, so the portrait and the
     * landscape layout both have to contain each bound id.
     */
    @BindView(R.id.dark_overlay_view)
    DarkOverlayView darkOverlayView;
    @BindView(R.id.bottom_sheet_view)
    public BottomSheetView bottomSheetView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.result_bottom_sheet)
    ResultBottomSheet resultBottomSheet;
    @BindView(R.id.view_pager)
    ComicViewPager viewPager;
    /**
     * Set by loadTitle on a fresh start or by restoreSavedFields after a configuration change; it
     * is null before that, and showResultBottomSheet checks for this.
     */
    protected ComicReaderTitle readerTitle;
    /**
     * setupViewPager hands this adapter to the pager right after initSubclassViews, so a subclass
     * is expected to assign it in that method.
     */
    T comicPageAdapter;
    protected int numOfPages;
    /**
     * Holds one of the title's two language codes and picks the image list, the toolbar title and
     * the audio language. It starts empty, so every equals check against a title code fails until
     * resolveLanguage or a restore sets it.
     */
    protected String currentLangCode = "";
    /**
     * Restored from the state manager and sent in the GetLibraryRequest when the library is
     * refreshed; it starts at -1.
     */
    protected int pageIndexInLibrary = -1;
    protected String titleKey;
    protected AudioHelper audioHelper;
    protected ComicFetcher comicFetcher;
    /**
     * Page key to return to after a restore; resolvePageNumber maps a key it can't find to page
     * index 0.
     */
    protected String lastPageKey = "";
    /**
     * Index k holds the image path of page k + 1 in the title's first language; imagesLang2 is
     * built the same way for the second language.
     */
    protected List<String> imagesLang1;
    protected List<String> imagesLang2;
    /**
     * Null on a fresh start until onSaveInstanceState or onRestoreInstanceState fetches the
     * singleton. onImageLoaded and checkSavedInstanceState both use null to mean that there is no
     * saved state to restore.
     */
    SaveInstanceStateManager<T> stateManager;
    List<ComicReaderPage> readerPages;
    /**
     * Delay before the zoom to the frame that was last read, used by zoomToLastReadPosition.
     */
    private static final long ZOOM_TO_LAST_READ_DELAY_MILLIS = 500;
    LibraryTitle libraryTitle;
    protected String lastBubbleKey = "";
    private CircleArrowAnimator circleArrowAnimator;
    private boolean isEncrypted;
    /**
     * Makes sendRateBroadcast fire at most once; the flag is saved to the state manager and
     * restored, so a rotation does not send the broadcast a second time.
     */
    private boolean rateBroadcastSent;
    private ZoomAnimationHelper zoomAnimationHelper;
    private static final float MEDIA_PLAYER_DEFAULT_VOLUME = 0.5f;
    private ToolbarDelegate toolbarDelegate;

    TutorialDelegate tutorialDelegate;

    /**
     * Passed to changeViewPagerPageIfNeeded. Returning false tells the Handler that the message
     * was not fully handled, so the Handler's own handleMessage still runs.
     */
    protected Handler.Callback onImageLoadedCallback = message -> {
        onImageLoaded();
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the secure flag goes on the window before content is set,
        // setContentView must come before ButterKnife.bind, and prepareBottomSheets needs the
        // bound views.
        super.onCreate(savedInstanceState);
        disableScreenShots();
        setupContentView();
        ButterKnife.bind(this);
        tutorialDelegate = new TutorialDelegate(this);
        ActionBar actionBar = getSupportActionBar();
        toolbarDelegate = new ToolbarDelegate(actionBar);
        prepareBottomSheets();
        // The singleton's flag, set in onDestroy during a configuration change, decides whether to
        // restore, not the savedInstanceState Bundle. On the fresh-start branch nothing is loaded
        // here; loading starts in onFetchConfigReady.
        if (SaveInstanceStateManager.getInstance().isChangingConfigurations()) {
            restoreFromSavedState();
            checkSavedInstanceState(stateManager);
            setupUiVisibilityChangedListener();
        } else {
            fillFieldsFromIntent();
            FabricUtil.logOpenedComicReader();
            setupUiVisibilityChangedListener();
        }
    }

    private void fillFieldsFromIntent() {
        Intent intent = getIntent();
        // Only these two fields come from the intent; every other field is filled later by
        // loadComicData.
        titleKey = intent.getStringExtra(EXTRA_COMIC_READER_TITLE_KEY);
        isEncrypted = Boolean.parseBoolean(intent.getStringExtra(EXTRA_COMIC_READER_IS_ENCRYPTED));
    }

    private boolean onImageLoaded() {
        // Does nothing once the activity is destroyed or while the pager is on its last added
        // page. With saved state it resumes LZ play, zooms back into the saved frame, or just
        // re-enables swiping, which restoreFromSavedState turned off. Without saved state it zooms
        // to the library's last read position.
        if (!isDestroyed() && !viewPager.isOnLastAddedPage()) {
            if (stateManager != null) {
                if (stateManager.isLzPlayActive()) {
                    continueLzAnimation();
                } else if (stateManager.isZoomedIn()) {
                    zoomToFrame(stateManager.getLastFrame());
                } else {
                    viewPager.setSwipingEnabled(true);
                }
            } else {
                zoomToLastReadPositionIfNeeded();
            }
        }
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Reuses the objects held by the singleton, such as the fetcher, the audio helper and the page
     * adapter, instead of reading storage again. restoreSavedFields must run first, because
     * getComicPageHeight and the language checks below read readerTitle and currentLangCode.
     */
    protected void restoreFromSavedState() {
        stateManager = SaveInstanceStateManager.getInstance();
        restoreSavedFields();
        circleArrowAnimator = new CircleArrowAnimator(container, viewPager, getComicPageHeight());
        audioHelper = stateManager.getAudioHelper();
        // The audio helper outlives the old activity, so it is pointed at this new instance.
        audioHelper.setComicReader(this);
        viewPager.initialize(this);
        // Swiping stays off until onImageLoaded or checkSavedInstanceState turns it back on.
        viewPager.setSwipingEnabled(false);
        Frame lastFrame = stateManager.getLastFrame();
        viewPager.setLastFrame(lastFrame);
        // When the pager reports zoomed in, the dark overlay is redrawn around the saved frame so
        // that the zoomed view looks the same as before the rotation.
        if (viewPager.isZoomedIn) {
            darkOverlayView.setDrawingDarkOverlay(true);
            darkOverlayView.fillDarkOverlayValues(lastFrame, getComicPageHeight(), viewPager);
        }
        zoomAnimationHelper = new ZoomAnimationHelper(this);
        comicPageAdapter = stateManager.getComicPageAdapter();
        if (currentLangCode.equals(readerTitle.getLanguageCode1())) {
            viewPager.setImages(imagesLang1);
        } else {
            viewPager.setImages(imagesLang2);
        }
        viewPager.setAdapter(comicPageAdapter);
        viewPager.setupGestureDetector();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getToolbarTitle());
        }
        setToolbarSubtitle();
        showToolbar();
        // While LZ play is active the audio stays paused; continueLzAnimation takes it over once
        // an image has loaded.
        if (!stateManager.isLzPlayActive()) {
            audioHelper.unpauseMediaPlayer();
        }
    }

    @Override
    public AlertDialog showAskDialog(@StringRes int titleId, @StringRes int msgId, @StringRes int posBtnId,
                                     @StringRes int negBtnId, DialogInterface.OnClickListener listener) {
        // The negative button's listener does nothing itself; AlertDialog dismisses the dialog
        // when a button is pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(msgId)
                .setPositiveButton(posBtnId, listener)
                .setNegativeButton(negBtnId, (dialogInterface, i) -> {
                })
                .create();
        // The dialog window is kept non-focusable while it is shown and is given the activity's
        // system UI flags, then it is made focusable again. This lets the dialog appear without
        // its own window state replacing the hidden-bars look, and still lets it take input
        // afterwards.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return alertDialog;
    }

    @Override
    public void clearSystemShadows() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Copies every field from the singleton, and also puts the pager back into LZ animation mode
     * when LZ play was active.
     */
    protected void restoreSavedFields() {
        titleKey = stateManager.getTitleKey();
        isEncrypted = stateManager.isEncrypted();
        comicFetcher = stateManager.getComicFetcher();
        readerTitle = stateManager.getComicReaderTitle();
        numOfPages = stateManager.getNumOfPages();
        readerPages = stateManager.getComicReaderPages();
        rateBroadcastSent = stateManager.getRateBroadcastSent();
        viewPager.setInLzAnimationMode(stateManager.isLzPlayActive());
        lastPageKey = stateManager.getLastPageKey();
        pageIndexInLibrary = stateManager.getPageIndexInLibrary();
        libraryTitle = stateManager.getLibraryTitle();
        lastBubbleKey = stateManager.getLastBubbleKey();
        currentLangCode = stateManager.getLanguageCode();
        imagesLang1 = stateManager.getImagesLang1();
        imagesLang2 = stateManager.getImagesLang2();
    }

    /**
     * Keeps the media player paused, zooms into the saved frame and shows the last bubble's
     * details. The animation is restarted only when the user is not dragging the pager at that
     * moment.
     */
    private void continueLzAnimation() {
        audioHelper.setPaused(true);
        zoomToFrame(stateManager.getLastFrame());
        showBubbleInfo(audioHelper.getLastBubble());
        viewPager.setZoomedIn(stateManager.isZoomedIn());
        if (!viewPager.isDragging) {
            startLzAnimation();
        }
    }

    private void setupContentView() {
        int width = DeviceController.getScreenWidthDp(this);
        int height = DeviceController.getScreenHeightDp(this);
        // The layout is chosen by comparing the screen size in dp, so a square screen gets the
        // portrait layout.
        if (width > height) {
            setContentView(R.layout.activity_comic_reader_landscape);
        } else {
            setContentView(R.layout.activity_comic_reader_portrait);
        }
    }

    private void setupUiVisibilityChangedListener() {
        // Whenever the fullscreen flag is cleared, for example when the user pulls the system bars
        // in, the immersive flags are applied again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                hideSystemUi();
            }
        });
    }

    @Override
    protected void onPause() {
        // audioHelper is null until comic data has loaded, so the check guards an early pause.
        if (audioHelper != null) {
            audioHelper.pauseMediaPlayer();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns off the dark overlay whenever the activity comes back to the front, and reapplies
        // immersive mode.
        darkOverlayView.setDrawingDarkOverlay(false);
        hideSystemUi();
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onDestroy() {
        // During a configuration change, the flag tells the next onCreate to restore from the
        // singleton and resources are kept alive; otherwise everything is released and the reading
        // position is saved.
        if (isChangingConfigurations()) {
            stateManager.setIsChangingConfigurations(true);
        } else {
            releaseResources();
        }
        bottomSheetView.resetCollapsedState();
        super.onDestroy();
        // Runs after super.onDestroy on both branches, so the text line cache is emptied even on a
        // rotation.
        TextLineUtils.clearTextLineCache();
    }

    protected void releaseResources() {
        // Resets the flag first so that a later onCreate does not try to restore from released
        // state. saveLastRead then still reads the pager and the title, and the media player is
        // released last.
        if (stateManager != null) {
            stateManager.setIsChangingConfigurations(false);
            stateManager.onDestroy();
        }
        saveLastRead();
        if (audioHelper != null) {
            audioHelper.releaseMediaPlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any running LZ animation as soon as the activity is no longer visible.
        viewPager.stopLzAnimationIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 10001 are ignored. For any other code without data, only the
        // bottom sheet's system sounds are unmuted; with data, a progress dialog is shown and the
        // result goes to the bottom sheet.
        if (requestCode != 10001) {
            if (data == null) {
                bottomSheetView.muteSystemSounds(false);
            } else {
                showProgressDialog(getString(R.string.processing), false);
                bottomSheetView.onActivityResult(resultCode, data);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All reader state goes into the singleton state manager, not the Bundle. When the pager
        // has no last frame, the frame saved earlier is kept, and the zoom state is saved as zoomed
        // in only when the pager is zoomed in and a frame is available.
        stateManager = SaveInstanceStateManager.getInstance();
        // This local variable shadows the field, so the current page key reaches only the state
        // manager and the field keeps its old value.
        String lastPageKey = getCurrentPageKey();
        Frame lastFrame = viewPager.getLastFrame();
        boolean isZoomedIn = viewPager.isZoomedIn();
        if (lastFrame == null) {
            lastFrame = stateManager.getLastFrame();
            isZoomedIn = isZoomedIn && lastFrame != null;
        }
        stateManager.saveInstanceState(pageIndexInLibrary, bottomSheetView,
                lastPageKey, rateBroadcastSent, isScreenLocked(), resultBottomSheet.isVisible(),
                currentLangCode, viewPager.isInLzAnimationMode(), audioHelper, titleKey, isEncrypted,
                comicFetcher, readerTitle, numOfPages, readerPages, lastBubbleKey, libraryTitle, isZoomedIn,
                lastFrame, imagesLang1, imagesLang2, comicPageAdapter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Falls back to the page key stored in shared preferences when the pager has no current page
     * yet.
     */
    private String getCurrentPageKey() {
        ComicReaderPage currentPage = getCurrentPage();
        return currentPage == null ? UserSharedPreferences.readLastPageKey(this)
                : currentPage.getPageKey();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        stateManager = SaveInstanceStateManager.getInstance();
        // Pins the current orientation before the framework restores view state, so the restored
        // screen does not rotate again.
        lockOrientationOnRestore();
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void lockOrientationOnRestore() {
        // A portrait configuration locks to portrait; landscape or an undefined orientation locks
        // to sensor landscape.
        int orientation = getResources().getConfiguration().orientation;
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        lockOrientation(requestedOrientation);
    }

    /**
     * Asks for permission to record audio if it has not been granted yet.
     */
    public boolean checkForRecordPermission() {
        return PermissionManager.askForPermission(this, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * For each of the two request codes, a grant continues the action that was waiting: the audio
     * request hides the sheet and starts recording the first-language text, and the storage
     * request tells the result sheet. A denial on API 23 and above asks again if Android says a
     * rationale should be shown, and otherwise opens the settings dialog. Below API 23 a denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        if (requestCode == PermissionManager.PERMISSION_CAPTURE_AUDIO_OUTPUT) {
            if (PermissionManager.checkPermissionResults(grantResults)) {
                bottomSheetView.hide();
                bottomSheetView.startRecording(bottomSheetView.getFirstLangText());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        PermissionManager.askForPermission(this, Manifest.permission.RECORD_AUDIO);
                    } else {
                        PermissionManager.showPermissionSettingsDialog(this, Manifest.permission.RECORD_AUDIO);
                    }
                }
            }
        } else if (requestCode == PermissionManager.PERMISSION_WRITE_EXTERNAL_STORAGE) {
            if (PermissionManager.checkPermissionResults(grantResults)) {
                resultBottomSheet.onStoragePermissionsGranted();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionManager.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        PermissionManager.showPermissionSettingsDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        }
    }

    /**
     * Both sheets get this activity both as reader and as activity before they are hidden without
     * animation.
     */
    private void prepareBottomSheets() {
        bottomSheetView.setComicReader(this);
        resultBottomSheet.setComicReader(this);
        bottomSheetView.setActivity(this);
        resultBottomSheet.setActivity(this);
        initialHideBottomSheets();
    }

    private void initialHideBottomSheets() {
        bottomSheetView.hideInitial();
        resultBottomSheet.hideInitial();
    }

    @Override
    protected void onFetchConfigReady() {
        // The config callback can arrive after the activity is gone, so it is skipped in that
        // case. Otherwise the library is fetched, and its callback runs loadComicData.
        if (!isDestroyed()) {
            super.onFetchConfigReady();
            fetchLibrary();
        }
    }

    private void fetchLibrary() {
        fetchLibrary(message -> {
            loadComicData();
            return false;
        });
    }

    protected void loadComicData() {
        // The title is loaded first because the page count comes from it. A decryption error while
        // reading pages shows a toast and returns before any view is built, and an IO or JSON
        // error also shows a toast.
        if (isDestroyed()) return;
        try {
            try {
                loadTitle();
                numOfPages = readerTitle.getNumPages();
                readerPages = new ArrayList<>(numOfPages);
                if (isEncrypted) {
                    try {
                        readerPages.addAll(comicFetcher.readPagesStorage(numOfPages));
                    } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                        e.printStackTrace();
                        showToast(R.string.file_error);
                        return;
                    }
                } else {
                    readerPages.addAll(comicFetcher.readPagesStorageUnencrypted(numOfPages));
                }
                // Views are built only after pages are loaded. checkSavedInstanceState then either
                // restores the saved page or locks portrait, and the circle arrow animator is
                // created last, because it needs the title's page height.
                initializeComicViews();
                showToolbar();
                checkSavedInstanceState(stateManager);
                circleArrowAnimator = new CircleArrowAnimator(container, viewPager, getComicPageHeight());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                showToast(R.string.file_error);
            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            // Decryption error
        }
    }

    void loadTitle() throws IOException, JSONException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException {
        // Chooses the decrypting or the plain reader of the fetcher, depending on the intent flag
        // or the restored flag.
        if (isEncrypted) {
            readerTitle = comicFetcher.readTitleStorage();
        } else {
            readerTitle = comicFetcher.readTitleStorageUnencrypted();
        }
    }

    /**
     * With a state manager, the pager moves to the saved page with onImageLoadedCallback attached,
     * swiping is enabled and both sheets are brought back. Without one, the screen is locked to
     * portrait.
     */
    private void checkSavedInstanceState(SaveInstanceStateManager savedInstanceState) {
        if (savedInstanceState != null) {
            int pos = resolvePageNumber(lastPageKey);
            viewPager.changeViewPagerPageIfNeeded(pos, onImageLoadedCallback);
            viewPager.setSwipingEnabled(true);
            checkBottomSheetView(savedInstanceState);
            checkResultBottomSheet(savedInstanceState);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void checkResultBottomSheet(SaveInstanceStateManager savedInstanceState) {
        // The saved closeness score is applied to the main sheet and to the result sheet, which is
        // then shown again for the last bubble.
        if (savedInstanceState.isResultBottomSheetVisible()) {
            double closeEnough = stateManager.getCloseEnough();
            bottomSheetView.setCloseEnough(closeEnough);
            showResultBottomSheet(audioHelper.getLastBubble(), closeEnough);
        }
    }

    private void checkBottomSheetView(SaveInstanceStateManager savedInstanceState) {
        // If the sheet was visible, its collapsed state comes back, and, unless the screen was
        // locked, the saved language, images and bubble details are applied again. If it was
        // hidden but a bubble had been played, the saved language is applied through
        // changeLangBubbleImage and the toolbar title is updated.
        Bubble lastBubble = audioHelper.getLastBubble();
        if (savedInstanceState.isBottomSheetVisible()) {
            bottomSheetView.setCollapsedState(savedInstanceState.getBottomSheetViewCollapsedState());
            if (!savedInstanceState.isScreenLocked()) {
                setupLanguageCode(savedInstanceState.getLanguageCode());
                updateImagesByLanguage();
                showBubbleInfo(lastBubble);
            }
        } else {
            if (lastBubble != null) {
                changeLangBubbleImage(lastBubble, savedInstanceState.getLanguageCode());
                getSupportActionBar().setTitle(getToolbarTitle());
            }
        }
    }

    /**
     * numOfPages must already be set, because buildImagePaths uses it. The language is resolved
     * first, because getToolbarTitle reads it, and the AudioHelper is created before the pager is
     * initialized with this reader.
     */
    protected void initializeComicViews() {
        resolveLanguage();
        buildImagePaths(readerTitle.getLanguageCode1(), readerTitle.getLanguageCode2());
        audioHelper = new AudioHelper(titleKey, this);
        viewPager.initialize(this);
        setupViewPager();
        getSupportActionBar().setTitle(getToolbarTitle());
        setToolbarSubtitle();
    }

    @Override
    public String getTitleFirstLangCode() {
        return readerTitle.getLanguageCode1();
    }

    @Override
    public String getTitleSecondLangCode() {
        return readerTitle.getLanguageCode2();
    }

    /**
     * Any code other than the first language code shows the title in the second language.
     */
    private CharSequence getToolbarTitle() {
        return currentLangCode.equals(readerTitle.getLanguageCode1())
                ? readerTitle.getTitle1() : readerTitle.getTitle2();
    }

    /**
     * Resolves the language of the ComicReader from the library title; falls back to the
     * first language when the library title's language is neither of the title's languages.
     */
    protected void resolveLanguage() {
        // Needs libraryTitle to be set by the time this runs. Example: title languages "a" and "b"
        // with library language "c" give "a", while library language "b" stays "b".
        currentLangCode = libraryTitle.getLstLang();
        if (!currentLangCode.equals(readerTitle.getLanguageCode1())
                && !currentLangCode.equals(readerTitle.getLanguageCode2())) {
            currentLangCode = readerTitle.getLanguageCode1();
        }
    }

    private void setupViewPager() {
        zoomAnimationHelper = new ZoomAnimationHelper(this);
        // Subclass hook runs before setAdapter, so the adapter it creates is the one attached to
        // the pager.
        initSubclassViews();
        viewPager.setAdapter(comicPageAdapter);
        viewPager.setupGestureDetector();
    }

    protected abstract void initSubclassViews();

    @Override
    public int resolvePageNumber(String pageKey) {
        // Linear search by page key. Example: keys "p1", "p2", "p3" and input "p3" give 2; an
        // unknown or null key, or no pages loaded yet, give 0.
        if (readerPages != null) {
            int size = readerPages.size();
            for (int i = 0; i < size; i++) {
                if (readerPages.get(i).getPageKey().equals(pageKey)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public void animateContainer(AnimationSet animationSet) {
        container.startAnimation(animationSet);
    }

    @Override
    public void animateDarkOverlay(AlphaAnimation animation, boolean append) {
        // When append is true, the overlay canvas is cleared before the animation starts.
        if (append) {
            darkOverlayView.clearCanvas();
        }
        darkOverlayView.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // Precedence runs: an open tutorial is closed; otherwise audio is stopped, then a running
        // LZ animation is stopped and the toolbar shown, else an open sheet is hidden and the
        // toolbar hidden, and only if neither applied does the activity go back.
        if (tutorialDelegate.isTutorialViewVisible()) {
            tutorialDelegate.dismissTutorialView();
        } else {
            if (audioHelper != null) {
                audioHelper.stopMediaPlayer();
            }
            if (viewPager.stopLzAnimationIfNeeded()) {
                showToolbar();
            } else if (hideBottomSheet()) {
                hideToolbar();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void hideToolbar() {
        // Pending auto-hide callbacks are cancelled first, so a delayed hide can't run after this
        // explicit one.
        toolbarDelegate.removeHideHandlerCallbacks();
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public Bitmap getFrameImage() throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException {
        return viewPager.getFrameImage();
    }

    public ComicReaderPage getCurrentPage() {
        // Can be null before the pager has a page; getCurrentPageKey handles that case.
        return viewPager.currentPage;
    }

    public void showBottomSheet() {
        bottomSheetView.show();

        // The Handler is bound to the calling thread's looper, and the coach marks are shown 600
        // ms after the sheet opens.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                tutorialDelegate.showSequenceCoachMarks(true);
            }
        }, 600);
    }

    @Override
    public DarkOverlayView getDarkOverlay() {
        return darkOverlayView;
    }

    @Override
    public ComicViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public BottomSheetView getBottomSheetView() {
        return bottomSheetView;
    }

    @Override
    public void drawCircle(Bubble bubble) {
        circleArrowAnimator.drawCircle(bubble);
    }

    @Override
    public void disableScreenDimming() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void enableScreenDimming() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setTransparentFrame(Frame frame) {
        darkOverlayView.fillDarkOverlayValues(frame, getComicPageHeight(), viewPager);
    }

    @Override
    public String getLastBubbleKey() {
        return lastBubbleKey;
    }

    @Override
    public boolean isDebugAccount() {
        // Read from shared preferences each time it is called.
        return UserSharedPreferences.readIsDebuggable(this);
    }

    @Override
    public void showDebugDialog(VoiceMatchResults voiceMatchResults, int offline, double confidence) {
        String formatString = getString(R.string.voice_recognize_results_format);
        // The format string gets, in this order, the literal "online", the offline value, the
        // original text, the recognized text, the language code, the recognition confidence and
        // the confidence passed in.
        final String message = String.format(formatString, "online", offline,
                voiceMatchResults.getOriginalText(), voiceMatchResults.getRecognizedText(),
                voiceMatchResults.getLanguageCode(), voiceMatchResults.getRecognitionConfidence(), confidence);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.voice_recognition_result);
        alert.setMessage(message).setPositiveButton(R.string.ok, new ButtonDismissClickListener());
        alert.create().show();
    }

    @Override
    public ZoomAnimationHelper getZoomAnimationHelper() {
        return zoomAnimationHelper;
    }

    @Override
    public void invalidateZoomAnimationHelper() {
        zoomAnimationHelper.onPageSelected();
    }

    @Override
    public void showToolbar() {
        // Both branches schedule the delegate's hide runnable, so a shown toolbar goes away again
        // on its own after the delegate's delay.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                toolbarDelegate.startHideRunnable();
            } else {
                actionBar.show();
                toolbarDelegate.startHideRunnable();
            }
        }
    }

    @Override
    public void unlockScreenRotation() {
        // Lets the device sensor choose the orientation again after a lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Locks the screen to portrait or to sensor landscape.
     *
     * @param orientation ActivityInfo.SCREEN_ORIENTATION_PORTRAIT for portrait; any other value
     *                    locks to sensor landscape.
     */
    @Override
    public void lockOrientation(int orientation) {
        // Any value other than portrait, including SCREEN_ORIENTATION_SENSOR, ends up as sensor
        // landscape.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public SaveInstanceStateManager getSavedInstanceState() {
        // Null on a fresh start until the state manager singleton is fetched.
        return stateManager;
    }

    @Override
    public boolean previousPageAvailable() {
        return viewPager.getCurrentItem() > 0;
    }

    @Override
    public boolean isOrientationPortrait() {
        return getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void setToolbarSubtitle() {
        String totalPages = getTotalPagesText();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int currentItem = viewPager.getCurrentItem();
            // The pager's zero-based item becomes one-based. Example: item 4 with total text "12"
            // gives the pages label followed by " 5/12".
            actionBar.setSubtitle(getString(R.string.pages_comic_reader) + " " + (currentItem + 1)
                    + "/" + totalPages);
        }
    }

    @Override
    public void sendRateBroadcast() {
        // The flag is set before sending, so later calls during this reading session and after a
        // restore do nothing.
        if (!rateBroadcastSent) {
            rateBroadcastSent = true;
            Intent intent = new Intent("show_rating_event")
                    .putExtra("broadcast_message", "show_rate_prompt");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @NonNull
    protected abstract String getTotalPagesText();

    /**
     * Builds one path per page for each language, with pages numbered from 1, so index k holds
     * page k + 1. For titleKey "abc", two pages and codes "a" and "b", the first list is dir +
     * "/abc/1/a.png" and dir + "/abc/2/a.png", and the second is dir + "/abc/1/b.png" and dir +
     * "/abc/2/b.png".
     */
    private void buildImagePaths(String firstLangCode, String secondLangCode) {
        // Paths are built for both languages at once, so switching language only swaps lists and
        // never rebuilds them.
        String comicDir = getComicDirectory();
        imagesLang1 = new ArrayList<>(numOfPages);
        imagesLang2 = new ArrayList<>(numOfPages);
        String bookPath = "/" + titleKey + "/";

        // Page numbers in the paths start at 1 and end at numOfPages; with zero pages both lists
        // stay empty.
        for (int i = 1; i <= numOfPages; i++) {
            String image1 = bookPath + String.valueOf(i) + "/" + firstLangCode + ".png";
            String filename1 = comicDir + image1;
            imagesLang1.add(filename1);
            String image2 = bookPath + String.valueOf(i) + "/" + secondLangCode + ".png";
            String filename2 = comicDir + image2;
            imagesLang2.add(filename2);
        }
    }

    /**
     * Returns the directory holding the preview or the full comic images of the title.
     *
     * @return the comic location
     */
    @Nullable
    protected String getComicDirectory() {
        // Preview titles read images from the preview directory and full titles from the full
        // directory.
        return readerTitle.isPreview() ? IOUtils.getComicPreviewDir(this).getAbsolutePath() :
                IOUtils.getComicFullDir(this).getAbsolutePath();
    }


    /**
     * Plays the audio of the bubble in the current language.
     *
     * @param bubble      bubble whose audio is played.
     * @param tempoOption NORMAL, SLOW
     */
    @Override
    public void playAudio(Bubble bubble, AudioHelper.VelocityType tempoOption) {
        // The application context is passed instead of the activity, with the current language, a
        // callback that ignores every message and the preview flag.
        audioHelper.playAudio(getApplicationContext(), bubble, currentLangCode,
                new EmptyHandlerCallback(), tempoOption, readerTitle.isPreview());
    }

    @Override
    public void highlightFirstBubble() {
        // The first bubble is the current language and the second is the other one, so the mapping
        // flips when the language is switched.
        bottomSheetView.highlightBubble(currentLangCode);
    }

    @Override
    public void highlightSecondBubble() {
        bottomSheetView.highlightBubble(getOtherLanguageCode());
    }

    @Override
    public void startLzAnimation() {
        // The toolbar is hidden while the animation runs; stopLzAnimation shows it again only if
        // an animation was actually stopped.
        viewPager.startLzAnimation();
        hideToolbar();
    }

    @Override
    public void stopLzAnimation() {
        if (viewPager.stopLzAnimationIfNeeded()) {
            showToolbar();
        }
    }

    @Override
    @Nullable
    public Frame getLastFrame() {
        return viewPager.getLastFrame();
    }

    @Override
    public void setLastFrame(Frame lastFrame) {
        // Writes the pager field directly rather than calling the pager's setLastFrame, which
        // zoomToFrame uses.
        viewPager.lastFrame = lastFrame;
    }

    @Override
    public void stopMediaPlayer() {
        if (audioHelper != null) {
            audioHelper.stopMediaPlayer();
        }
    }

    @Override
    public boolean hideBottomSheet() {
        // Short-circuits: the result sheet is hidden only when the main sheet's hide returns
        // false. The result is true if either sheet was hidden.
        return bottomSheetView.hide() || resultBottomSheet.hide();
    }

    @Override
    public float getComicPageWidth() {
        return readerTitle.getPageWidth();
    }

    @Override
    public float getComicPageHeight() {
        return readerTitle.getPageHeight();
    }

    @Override
    public List<ComicReaderPage> getComicReaderPages() {
        return readerPages;
    }

    @Override
    public ComicReaderTitle getComicReaderTitle() {
        return readerTitle;
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        // Returns false when the tap landed on a frame or started a new bubble, and true when it
        // stopped an LZ animation, hit the bubble that is already playing, or hit nothing. Every
        // tap that does not stop an LZ animation also hides the result sheet.
        boolean isMovingNormally = true;
        if (viewPager.stopLzAnimationIfNeeded()) {
            showToolbar();
        } else {
            if (resultBottomSheet.isVisible()) {
                resultBottomSheet.hide();
            }
            Bubble bubble = viewPager.isBubbleClicked(e.getX(), e.getY());
            if (bubble != null) {
                isMovingNormally = onBubbleClicked(e, bubble);
            } else {
                Frame frame = viewPager.isFrameClicked(e);
                // A frame that differs from the current last frame triggers the two-step zoom
                // across. The same frame, or any frame while there is no last frame, either closes
                // an open sheet or toggles the zoom at the tap point.
                if (frame != null && viewPager.lastFrame != null
                        && !frame.getFrameKey().equals(viewPager.lastFrame.getFrameKey())) {
                    onOtherFrameClicked(frame);
                    isMovingNormally = false;
                } else if (frame != null) {
                    if (hideBottomSheet()) {
                        hideToolbar();
                        isMovingNormally = false;
                    } else {
                        showToolbar();
                        isMovingNormally = false;
                        viewPager.zoomInZoomOutAnimation(e);
                    }
                } else {
                    showToolbar();
                }
            }
        }
        return isMovingNormally;
    }

    /**
     * Starts the animated move to the other frame, then hides the toolbar if a sheet was closed,
     * or shows it if none was open.
     */
    private void onOtherFrameClicked(Frame frame) {
        zoomOutAndInToDifferentFrame(frame);
        if (hideBottomSheet()) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    private boolean onBubbleClicked(MotionEvent e, Bubble bubble) {
        String movingBubbleKey = bubble.getBubbleKey();
        boolean isMovingNormally;
        // Tapping the bubble that is already playing does nothing and lets the tap go through
        // normally.
        if (isBubblePlaying(movingBubbleKey)) {
            isMovingNormally = true;
        } else {
            showBubbleInfoPlay(bubble);
            // On tablets the frame is only changed when already zoomed in.
            if (DeviceController.isTablet(this) && !viewPager.isZoomedIn()) {
                isMovingNormally = false;
            } else {
                // When zoomed in, the frames of the pager are searched for the bubble; the method
                // returns at the first match and zooms across only when that frame differs from
                // the last frame. If no frame holds the bubble, the view stays where it is.
                if (viewPager.isZoomedIn()) {
                    String lastFrameKey = this.viewPager.lastFrame.getFrameKey();
                    List<Frame> frames = viewPager.getFrames();
                    int size = frames.size();
                    for (int i = 0; i < size; i++) {
                        Frame frame = frames.get(i);
                        List<Bubble> bubbles = frame.getBubbles();
                        int size2 = bubbles.size();
                        for (int j = 0; j < size2; j++) {
                            if (bubbles.get(j).getBubbleKey().equals(movingBubbleKey)) {
                                if (!lastFrameKey.equals(frame.getFrameKey())) {
                                    // Zooms out of current frame and into
                                    // different frame where the bubble has been found.
                                    zoomOutAndInToDifferentFrame(frame);
                                }
                                return false;
                            }
                        }
                    }
                } else {
                    viewPager.zoomInZoomOutAnimation(e);
                }
                isMovingNormally = false;
            }
        }
        return isMovingNormally;
    }

    private boolean isBubblePlaying(String movingBubbleKey) {
        // True only when the tapped key matches the last played bubble and its media player is
        // still playing.
        Bubble lastActiveBubble = audioHelper.getLastBubble();
        return lastActiveBubble != null && movingBubbleKey.equals(lastActiveBubble.getBubbleKey())
                && audioHelper.getMediaPlayer().isPlaying();
    }

    private void zoomOutAndInToDifferentFrame(final Frame frame) {
        // Swiping and LZ play are turned off for the whole two-step animation: zoom out first,
        // then zoomToFrameAsSwiped zooms in once the first step finishes.
        viewPager.setSwipingEnabled(false);
        bottomSheetView.disableLzPlay();
        zoomAnimationHelper.animateOnSwipe(frame, false, message -> {
            zoomToFrameAsSwiped(frame);
            return false;
        });
    }

    private void zoomToFrameAsSwiped(final Frame frame) {
        setTransparentFrame(frame);
        // The last frame is updated, and swiping and LZ play are turned back on, only after the
        // zoom-in animation has finished.
        zoomAnimationHelper.animateOnSwipe(frame, true, message -> {
            viewPager.setSwipingEnabled(true);
            viewPager.setLastFrame(frame);
            bottomSheetView.enableLzPlay();
            return false;
        });
    }

    void zoomToFrame(Frame frame) {
        // The overlay and the last frame are set before zooming; onZoomedToLastFrame then unlocks
        // rotation, marks the pager zoomed in, shows coach marks and enables swiping.
        setTransparentFrame(frame);
        viewPager.setLastFrame(frame);
        viewPager.zoomInLastFrame(message -> {
            onZoomedToLastFrame();
            return false;
        });
    }

    private void onZoomedToLastFrame() {
        unlockScreenRotation();
        viewPager.setZoomedIn(true);
        tutorialDelegate.showSequenceCoachMarks(true);
        viewPager.setSwipingEnabled(true);
    }

    private void showBubbleInfoPlay(Bubble bubble) {
        // The second argument tells the sheet whether the current language is the title's first
        // language. This variant also plays the audio at normal speed, while showBubbleInfo only
        // shows the details.
        bottomSheetView.fill(bubble, currentLangCode.equals(
                readerTitle.getLanguageCode1()));
        playAudio(bubble, AudioHelper.VelocityType.NORMAL);
        showBottomSheet();
        showToolbar();
    }

    private void showBubbleInfo(Bubble bubble) {
        bottomSheetView.fill(bubble, currentLangCode.equals(
                readerTitle.getLanguageCode1()));
        showBottomSheet();
        showToolbar();
    }

    /**
     * Nothing is saved when the pager has no frames, and without a last frame the first one is
     * used. The preview prefix is removed from the store title key, e.g. "preview_abc" becomes
     * "abc". Offline, the position goes to the local request cache and the main screen is asked
     * to listen for the network, which sends the cache when it returns. Online, it is sent to the
     * server.
     */
    private void saveLastRead() {
        List<Frame> frames = viewPager.getFrames();
        if (!frames.isEmpty()) {
            Frame lastFrame = viewPager.getLastFrame();
            if (lastFrame == null) {
                lastFrame = frames.get(0);
            }
            String title = readerTitle.getStoreTitleKey().replace(PREVIEW_STORE_TITLE_KEY_PREFIX, "");
            boolean isZoomedIn = viewPager.isZoomedIn();
            String lastPageKey = lastFrame.getPageKey();
            String lastSceneKey = lastFrame.getFrameKey();
            if (!DeviceController.isOnline(this)) {
                saveLastReadOffline(title, isZoomedIn, lastPageKey, lastSceneKey);
            } else {
                makeSaveLastReadCall(RetrofitManager.getInstance(this),
                        new SaveLastReadRequest(title, currentLangCode,
                                lastPageKey, lastSceneKey, isZoomedIn));
            }
        }
    }

    private void makeSaveLastReadCall(final RetrofitManager retrofitInstance, SaveLastReadRequest request) {

        // A reply of true triggers a library refresh; false replies and every error path are
        // ignored.
        retrofitInstance.buildSaveLastReadCall(this, request)
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean isSuccessful) {
                        if (isSuccessful) {
                            refreshLibrary(retrofitInstance);
                        }
                    }

                    @Override
                    public void onApiError(int errorShortCode) {

                    }

                    @Override
                    public void onServerError(int errorShortCode) {

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    void refreshLibrary(final RetrofitManager retrofitInstance) {
        // The refresh response is discarded by EmptyRetrofitCallback.
        retrofitInstance.getService().getLibraryRefresh(new GetLibraryRequest(pageIndexInLibrary))
                .enqueue(new EmptyRetrofitCallback());
    }

    private void saveLastReadOffline(String title, boolean isZoomedIn,
                                     String lastPageKey, String lastSceneKey) {
        LastReadRepository lastReadRepository = new LastReadRepository();
        RequestsCacheDbHelper dbHelper = new RequestsCacheDbHelper(this);
        // The zoom flag is stored as the string "true" or "false", together with the current
        // language.
        lastReadRepository.put(dbHelper, title, lastPageKey, lastSceneKey,
                currentLangCode, String.valueOf(isZoomedIn));
        Intent intent = new Intent("request_failed").putExtra("broadcast_message", "listen_for_network_changes");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static class EmptyRetrofitCallback implements retrofit2.Callback<CallResultWrapper<LibraryPage>> {

        @Override
        public void onResponse(Call<CallResultWrapper<LibraryPage>> call,
                               Response<CallResultWrapper<LibraryPage>> response) {

        }

        @Override
        public void onFailure(Call<CallResultWrapper<LibraryPage>> call, Throwable t) {

        }
    }

    protected String getOtherLanguageCode() {
        // Example with codes "a" and "b": current "a" gives "b", current "b" gives "a", and any
        // other current code gives "a".
        return !currentLangCode.equals(getTitleFirstLangCode()) ? getTitleFirstLangCode()
                : getTitleSecondLangCode();
    }


    @Override
    public void saveNote(final Bubble bubble) {
        final RetrofitManager retrofitInstance = RetrofitManager.getInstance(this);
        String storeTitleKey = bubble.getStoreTitleKey().replace(PREVIEW_STORE_TITLE_KEY_PREFIX, "");
        // The request always carries the title's first language code, not the current one, and the
        // store title key without the preview prefix. The server reply goes to onSaveNoteResult,
        // and each kind of error goes to onSaveNoteError.
        retrofitInstance.buildSaveNoteCall(this, new SaveNoteRequest(readerTitle.getLanguageCode1(),
                storeTitleKey, bubble.getPageKey(), bubble.getFrameKey(),
                bubble.getBubbleKey()))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean isSuccessful) {
                        onSaveNoteResult(isSuccessful);
                    }

                    @Override
                    public void onApiError(int errorShortCode) {
                        onSaveNoteError();
                    }

                    @Override
                    public void onServerError(int errorShortCode) {
                        onSaveNoteError();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onSaveNoteError();
                    }
                });
    }

    void onSaveNoteError() {
        // Skips the sound and the toast when the activity is finishing.
        if (!isFinishing()) {
            playSound(false);
            showToast(R.string.server_error);
        }
    }

    void onSaveNoteResult(Boolean isSuccess) {
        if (!isFinishing()) {
            if (!isSuccess) {
                playSound(false);
                showToast(R.string.server_error);
            } else {
                playSound(true);
                // On success the cached request for the notebook URL is removed from
                // CachedUrlsManager, after the success sound and before the toast.
                CachedUrlsManager.getInstance()
                        .removeCachedRequest(ApiHelper.GET_NOTEBOOK_URL);
                showToast(R.string.note_saved);
            }
        }
    }

    private void playSound(boolean isSuccess) {
        // Each call creates its own MediaPlayer at half volume, and the completion listener
        // releases it when playback ends.
        int sound = isSuccess ? R.raw.circle_to_save_2 : R.raw.circle_to_save_fail;
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), sound);
        mp.setVolume(MEDIA_PLAYER_DEFAULT_VOLUME, MEDIA_PLAYER_DEFAULT_VOLUME);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    private static class ButtonDismissClickListener implements DialogInterface.OnClickListener {

        ButtonDismissClickListener() {

        }

        @Override
        public void onClick(DialogInterface di, int i) {
            // Only dismisses the dialog.
            di.dismiss();
        }
    }

    @Override
    public void showResultBottomSheet(Bubble bubble, double closeEnough) {
        // Does nothing until the title is loaded.
        if (readerTitle != null) {
            resultBottomSheet.fill(bubble);
            resultBottomSheet.setCloseEnough(closeEnough);
            resultBottomSheet.show();
        }
    }

    @Override
    public int getPageIndex() {
        // The pager item is zero-based, while the page index returned here is one-based.
        return viewPager.getCurrentItem() + 1;
    }

    @Override
    public String getLang() {
        return currentLangCode;
    }

    @Override
    public void changeLang(Handler.Callback changeBubbleMessage) {
        // Switches to the other language for the bubble shown in the sheet, updates the title, and
        // replays the bubble in the new language.
        Bubble bubble = bottomSheetView.getBubble();
        changeLangBubbleImage(bubble, null);
        getSupportActionBar().setTitle(getToolbarTitle());
        playAudio(bubble, AudioHelper.VelocityType.NORMAL);
    }

    private void changeLangBubbleImage(Bubble bubble, String lang) {
        // A null language switches to the other one; a non-null one is applied as given.
        setupLanguageCode(lang);
        bottomSheetView.fill(bubble, currentLangCode.equals(readerTitle.getLanguageCode1()));
        updateImagesByLanguage();
    }

    private void updateImagesByLanguage() {
        // The adapter and the pager get the same list, and notifyDataSetChanged redraws pages that
        // are already shown.
        if (currentLangCode.equals(readerTitle.getLanguageCode1())) {
            comicPageAdapter.setImages(imagesLang1);
            viewPager.setImages(imagesLang1);
        } else {
            comicPageAdapter.setImages(imagesLang2);
            viewPager.setImages(imagesLang2);
        }
        comicPageAdapter.notifyDataSetChanged();
    }

    private void setupLanguageCode(String lang) {
        // Example with codes "a" and "b": null with current "a" gives "b", null with current "b"
        // or any other code gives "a", and a given "x" is applied as "x".
        if (lang == null) {
            if (currentLangCode.equals(readerTitle.getLanguageCode1())) {
                currentLangCode = readerTitle.getLanguageCode2();
            } else {
                currentLangCode = readerTitle.getLanguageCode1();
            }
        } else {
            currentLangCode = lang;
        }
    }

    private void zoomToLastReadPositionIfNeeded() {
        // Without a saved zoom, swiping is enabled and coach marks are shown at once. With a saved
        // zoom but an empty scene key, zoomToLastReadPosition does nothing, and swiping stays as
        // it was.
        if (libraryTitle.isLastZoom()) {
            zoomToLastReadPosition();
        } else {
            viewPager.setSwipingEnabled(true);
            tutorialDelegate.showSequenceCoachMarks(true);
        }
    }

    private void zoomToLastReadPosition() {
        final String lstSceneKey = libraryTitle.getLstSceneKey();
        if (lstSceneKey != null && !lstSceneKey.isEmpty()) {
            final Handler handler = new Handler();
            // After the delay, the page matching the library's last page key is found, and then
            // the frame matching the scene key on that page. The search stops at the first
            // matching page even if no frame on it matches.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    int size = readerPages.size();
                    for (int i = 0; i < size; i++) {
                        ComicReaderPage page = readerPages.get(i);
                        if (page.getPageKey().equals(libraryTitle.getLstPageKey())) {
                            List<Frame> frames = page.getFrames();
                            int size2 = frames.size();
                            for (int j = 0; j < size2; j++) {
                                Frame frame = frames.get(j);
                                if (frame.getFrameKey().equals(lstSceneKey)) {
                                    zoomToFrame(frame);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }, ZOOM_TO_LAST_READ_DELAY_MILLIS);
        }
    }

    /**
     * Blocks screenshots except when in debug mode
     */
    private void disableScreenShots() {
        if (!UserSharedPreferences.readIsDebuggable(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onHelpClicked() {
        // Ignored on the last added page. Zoomed out with no sheet open shows the two zoomed-out
        // coach marks; in every other case the audio tools check runs.
        if (!viewPager.isOnLastAddedPage()) {
            boolean isZoomedIn = viewPager.isZoomedIn();
            boolean isBottomSheetVisible = getBottomSheetView().isVisible();
            if (!isZoomedIn) {
                if (isBottomSheetVisible) {
                    tutorialDelegate.checkAudioToolsVisibility();
                } else {
                    tutorialDelegate.showZoomedOutCoachMarksStep1(new int[]{
                            R.layout.coach_mark_reader_zoomed_out_1,
                            R.layout.coach_mark_reader_zoomed_out_2
                    }, false);
                }
            } else {
                tutorialDelegate.checkAudioToolsVisibility();
            }
        }
    }

    /**
     * Handler callback that ignores every message.
     */
    private static class EmptyHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }
}
