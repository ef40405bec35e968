/*
 * Adds last-read tracking and the shared global menu to the reader. After the title loads, it
 * searches the library pages for the entry with the same title key. Before the comic views are
 * built, and only if the app has not been rated, it finds the comic's last bubble key. Once the
 * views exist, the start page comes from an explicit page key, else a page number, else the
 * library entry's last page key. Audio switches to the two-language call when the menu delegate's
 * dual-language flag is on.
 */
package com.mivenix.android.activity.comicreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.GlobalMenuDelegate;
import com.mivenix.android.activity.comicreader.adapter.ComicPageAdapter;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.ComicReaderPage;
import com.mivenix.android.model.Frame;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.storage.AudioHelper;
import com.mivenix.android.storage.UserSharedPreferences;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

abstract class LastReadComicActivity<T extends ComicPageAdapter> extends ComicReaderActivity<T> {
  private GlobalMenuDelegate globalMenuDelegate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The delegate is created before super.onCreate, so it is already set when the parent's
    // creation and every later hook run.
    globalMenuDelegate = new GlobalMenuDelegate(this, this);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onFetchConfigReady() {
    super.onFetchConfigReady();
    // User information is filled in only after the parent's ready handling has finished.
    globalMenuDelegate.fillUserInformation();
  }

  @Override
  void loadTitle() throws IOException, JSONException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
    super.loadTitle();
    // The search reads readerTitle and libraryPages, so it runs after the parent's load.
    findLastReadTitle();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_comic_reader_toolbar, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The parent's menu creation runs first, but the value returned is the delegate's.
    super.onCreateOptionsMenu(menu);
    return globalMenuDelegate.onPrepareOptionsMenu(menu, toolbar, stateManager, viewPager);
  }

  @Override
  protected void initializeComicViews() {
    // lastBubbleKey is worked out before the parent builds the comic views.
    findLastBubbleKey();

    super.initializeComicViews();

    if (stateManager == null) {
      Intent intent = getIntent();
      // Precedence is an explicit page key, then a page number, then the library's last page key.
      if (intent.hasExtra("page_key")) {
        String pageKey = intent.getStringExtra("page_key");
        openPageByKey(pageKey);
      } else if (intent.hasExtra("last_page")) {
        String lastPageNum = intent.getStringExtra("last_page");
        int lastPage = Integer.parseInt(lastPageNum);
        viewPager.changeViewPagerPageIfNeeded(lastPage, msg -> {
          viewPager.setSwipingEnabled(true);
          return false;
        });
      } else {
        openPageByKey(null);
      }
    }
  }

  protected void findLastReadTitle() {
    String titleKey = readerTitle.getStoreTitleKey();
    // Preview keys are stripped to match the library, so "preview_abc" becomes "abc".
    titleKey = titleKey.replace("preview_", "");

    int numOfLibraryPages = libraryPages.size();
    for (int i = 0; i < numOfLibraryPages; i++) {
      List<LibraryTitle> libraryPageTitles = libraryPages.get(i).getData();

      int numOfTitle = libraryPageTitles.size();
      for (int j = 0; j < numOfTitle; j++) {
        LibraryTitle libraryTitle = libraryPageTitles.get(j);

        // The first match wins. If nothing matches, libraryTitle and pageIndexInLibrary keep their
        // earlier values.
        if (libraryTitle.getTitleKey().equals(titleKey)) {
          this.libraryTitle = libraryTitle;
          pageIndexInLibrary = i;
          return;
        }
      }
    }
  }

  protected void findLastBubbleKey() {
    // The search runs only when the app is not yet rated; otherwise lastBubbleKey is left as it
    // was.
    if (!UserSharedPreferences.readAppRated(this)) {
      int numOfComicPages = readerPages.size();
      // The scan goes backward: last page first, its last frame first, skipping frames whose
      // bubble list is null or empty. For example, if the last page has frame A with two bubbles
      // and frame B with none, B is skipped and A's second bubble key is taken.
      for (int i = numOfComicPages - 1; i >= 0; i--) {
        ComicReaderPage page = readerPages.get(i);

        int numOfFrame = page.getFrames().size();
        for (int j = numOfFrame - 1; j >= 0; j--) {
          Frame frame = page.getFrames().get(j);

          List<Bubble> bubbles = frame.getBubbles();

          if (bubbles == null) {
            continue;
          }

          int numOfBubble = bubbles.size();
          if (numOfBubble > 0) {
            Bubble lastBubble = bubbles.get(numOfBubble - 1);
            lastBubbleKey = lastBubble.getBubbleKey();
            return;
          }
        }
      }
    }
  }

  protected void openPageByKey(String pageKey) {
    // An explicit key just re-enables swiping after the change. With null, the library entry's
    // last page key is used and onImageLoadedCallback runs instead.
    if (pageKey != null) {
      lastPageKey = pageKey;
      viewPager.changeViewPagerPageIfNeeded(viewPager.getPageNumber(pageKey), msg -> {
        viewPager.setSwipingEnabled(true);
        return false;
      });
    } else {
      lastPageKey = libraryTitle.getLstPageKey();
      int pageNum = viewPager.getPageNumber(libraryTitle.getLstPageKey());
      viewPager.changeViewPagerPageIfNeeded(pageNum, onImageLoadedCallback);
    }
  }

  @Override
  public void playAudio(Bubble bubble, AudioHelper.VelocityType vel, Handler.Callback callback) {
    boolean isPreview = readerTitle.isPreview();
    // In dual-language mode the other language's code is passed as well and the first bubble is
    // not highlighted.
    if (globalMenuDelegate.isDualLangLzPlayEnabled) {
      audioHelper.playAudio(getApplicationContext(), bubble, currentLangCode, getOtherLanguageCode(), callback, vel, isPreview);
    } else {
      highlightFirstBubble();
      audioHelper.playAudio(getApplicationContext(), bubble, currentLangCode, callback, vel, isPreview);
    }
  }
}
