/*
 * Static, shared store for comic reader state. saveInstanceState captures values and object
 * references from the caller and the bottom sheet in one call, and the getters hand them back
 * afterward. The purchase delegate, the config, the preview purchase flag and the
 * configuration-change flag have their own setters instead. onDestroy drops the shared instance
 * and clears this one.
 */
package com.mivenix.android.activity.comicreader.saved_instance_state;

import com.mivenix.android.activity.comicreader.adapter.ComicPageAdapter;
import com.mivenix.android.activity.comicreader.bottom_sheet.BottomSheetView;
import com.mivenix.android.delegate.purchase.TitlePurchaseDelegate;
import com.mivenix.android.model.ComicReaderPage;
import com.mivenix.android.model.ComicReaderTitle;
import com.mivenix.android.model.Config;
import com.mivenix.android.model.Frame;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.storage.AudioHelper;
import com.mivenix.android.storage.ComicFetcher;

import java.util.List;

public class SaveInstanceStateManager<T extends ComicPageAdapter> {

    /**
     * Shared instance, created lazily by getInstance and reset to null by onDestroy.
     */
    private static SaveInstanceStateManager instance = null;
    private static final String TAG = SaveInstanceStateManager.class.getSimpleName();

    private String titleKey;
    private AudioHelper audioHelper;
    private TitlePurchaseDelegate titlePurchaseDelegate;

    private boolean isZoomedIn;
    private boolean isBottomSheetVisible;
    private boolean isScreenLocked;
    private boolean isChangingConfigurations;
    private boolean resultBottomSheetVisible;
    private boolean rateBroadcastSent;
    private boolean isLzPlayActive;
    private boolean isEncrypted;

    /**
     * Both start as empty strings, but onDestroy sets them to null; a fresh instance from
     * getInstance starts empty again.
     */
    private String lastPageKey = "";
    private String langCode = "";
    private String lastBubbleKey;

    /**
     * Holds -1.0 before any save and after onDestroy.
     */
    private double closeEnough = -1.0;

    private List<String> imagesLang1;
    private List<String> imagesLang2;

    private List<ComicReaderPage> comicReaderPages;

    private T comicPageAdapter;

    private ComicFetcher comicFetcher;
    private ComicReaderTitle comicReaderTitle;
    private Frame lastFrame;
    private Config config;
    private LibraryTitle libraryTitle;

    private int pageIndexInLibrary;
    private int bottomSheetCollapsedState;
    private int numOfPages;

    private boolean previewBookPurchased;

    private SaveInstanceStateManager() {}

    /**
     * Creates the instance on the first call. The cast from the raw field to
     * SaveInstanceStateManager<T> is unchecked, so every caller shares one object whatever T it
     * asks for.
     */
    public static <T extends ComicPageAdapter> SaveInstanceStateManager<T> getInstance() {
        if (instance == null) {
            instance = new SaveInstanceStateManager<T>();
        }
        return instance;
    }

    /**
     * Overwrites every saved field in one call. bottomSheet must be non-null, because its
     * visibility, collapsed state and closeEnough are read here. Lists, the adapter and other
     * objects are stored as references, so later changes made by the caller show through the
     * getters.
     */
    public void saveInstanceState(int pageIndexInLibrary, BottomSheetView bottomSheet, String lastPageKey,
                                  boolean rateBroadcastSent, boolean isScreenLocked, boolean resultBottomSheetVisible,
                                  String langCode, boolean isLzPlayActive, AudioHelper audioHelper, String titleKey,
                                  boolean isEncrypted, ComicFetcher comicFetcher, ComicReaderTitle comicReaderTitle,
                                  int numOfPages, List<ComicReaderPage> comicReaderPages, String lastBubbleKey,
                                  LibraryTitle libraryTitle, boolean zoomedIn, Frame lastFrame,
                                  List<String> imagesLang1, List<String> imagesLang2, T comicPageAdapter) {

        this.pageIndexInLibrary = pageIndexInLibrary;
        this.lastFrame = lastFrame;
        isZoomedIn = zoomedIn;
        isBottomSheetVisible = bottomSheet.isVisible();
        this.lastPageKey = lastPageKey;
        bottomSheetCollapsedState = bottomSheet.getCollapsedState();
        this.rateBroadcastSent = rateBroadcastSent;
        this.isScreenLocked = isScreenLocked;
        this.resultBottomSheetVisible = resultBottomSheetVisible;
        this.langCode = langCode;
        closeEnough = bottomSheet.getCloseEnough();
        this.isLzPlayActive = isLzPlayActive;
        this.titleKey = titleKey;
        this.isEncrypted = isEncrypted;
        this.comicFetcher = comicFetcher;
        this.comicReaderTitle = comicReaderTitle;
        this.numOfPages = numOfPages;
        this.comicReaderPages = comicReaderPages;
        this.lastBubbleKey = lastBubbleKey;
        this.audioHelper = audioHelper;
        this.libraryTitle = libraryTitle;
        this.imagesLang1 = imagesLang1;
        this.imagesLang2 = imagesLang2;
        this.comicPageAdapter = comicPageAdapter;

    }

    public int getPageIndexInLibrary() {
        return pageIndexInLibrary;
    }

    public Frame getLastFrame() {
        return lastFrame;
    }

    public boolean isLzPlayActive() {
        return isLzPlayActive;
    }

    public boolean isBottomSheetVisible() {
        return isBottomSheetVisible;
    }

    public int getBottomSheetViewCollapsedState() {
        return bottomSheetCollapsedState;
    }

    public boolean isScreenLocked() {
        return isScreenLocked;
    }

    public String getLanguageCode() {
        return langCode;
    }

    public boolean getRateBroadcastSent() { return rateBroadcastSent; }

    public boolean isZoomedIn() { return isZoomedIn; }

    /**
     * Returns -1.0 until a save copies the bottom sheet's value.
     */
    public double getCloseEnough() { return closeEnough; }

    public String getLastPageKey() { return lastPageKey; }

    public boolean isResultBottomSheetVisible() {
        return resultBottomSheetVisible;
    }

    /**
     * Not touched by saveInstanceState; it is set separately and reset only by onDestroy.
     */
    public void setIsChangingConfigurations(boolean changingConfigurations) {
        this.isChangingConfigurations = changingConfigurations;
    }

    public boolean isChangingConfigurations() {
        return isChangingConfigurations;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public ComicFetcher getComicFetcher() {
        return comicFetcher;
    }

    public ComicReaderTitle getComicReaderTitle() {
        return comicReaderTitle;
    }

    public int getNumOfPages() {
        return numOfPages;
    }

    public List<ComicReaderPage> getComicReaderPages() {
        return comicReaderPages;
    }

    public String getLastBubbleKey() {
        return lastBubbleKey;
    }

    public AudioHelper getAudioHelper() {
        return audioHelper;
    }

    /**
     * Stays null until setTitlePurchaseDelegate is called, because saveInstanceState does not set
     * it.
     */
    public TitlePurchaseDelegate getTitlePurchaseDelegate() {
        return titlePurchaseDelegate;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public LibraryTitle getLibraryTitle() {
        return libraryTitle;
    }

    public List<String> getImagesLang1() {
        return imagesLang1;
    }

    public List<String> getImagesLang2() {
        return imagesLang2;
    }

    /**
     * Independent of saveInstanceState; it is false until set and again after onDestroy.
     */
    public boolean getPreviewBookPurchased() {
        return previewBookPurchased;
    }

    public void setPreviewBookPurchased(boolean bool) {
        this.previewBookPurchased = bool;
    }

    public void setTitlePurchaseDelegate(TitlePurchaseDelegate titlePurchaseDelegate) {
        this.titlePurchaseDelegate = titlePurchaseDelegate;
    }

    /**
     * Returns the adapter reference stored by the last save, typed as the caller's T with no
     * runtime check.
     */
    public T getComicPageAdapter() {
        return comicPageAdapter;
    }

    /**
     * Nulls the shared instance first, so the next getInstance returns a new object. It then
     * clears this one, so code still holding it sees defaults: false flags, zero counts, -1 for
     * closeEnough and null for the rest.
     */
    public void onDestroy() {
        instance = null;
        lastFrame = null;
        isZoomedIn = false;
        isBottomSheetVisible = false;
        bottomSheetCollapsedState = 0;
        rateBroadcastSent = false;
        isScreenLocked = false;
        resultBottomSheetVisible = false;
        langCode = null;
        closeEnough = -1;
        isLzPlayActive = false;
        lastPageKey = null;
        isChangingConfigurations = false;
        titleKey = null;
        this.isEncrypted = false;
        this.comicFetcher = null;
        this.comicReaderTitle = null;
        this.numOfPages = 0;
        this.comicReaderPages = null;
        this.lastBubbleKey = null;
        this.audioHelper = null;
        this.titlePurchaseDelegate = null;
        this.config = null;
        this.libraryTitle = null;
        this.imagesLang1 = null;
        this.imagesLang2 = null;
        this.previewBookPurchased = false;
        this.comicPageAdapter = null;
    }

}
