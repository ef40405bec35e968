/*
 * Runs the reader in demo mode. Files come from the demo directory, the language is fixed to the
 * title's first language, and playback uses only the single-language audio call. On a fresh
 * creation it builds a fetcher and loads the config, and once the config is ready it goes straight
 * to loading comic data. After the comic views are built it may jump to the page named in the
 * launching intent, then shows the zoomed-out coach marks. The options menu wires a help entry to
 * onHelpClicked.
 */
package com.mivenix.android.activity.comicreader.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.adapter.DemoPageAdapter;
import com.mivenix.android.activity.comicreader.saved_instance_state.SaveInstanceStateManager;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.storage.AudioHelper;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;

public class DemoComicReaderActivity extends ComicReaderActivity<DemoPageAdapter> {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fetcher and config load are created only when the activity is not being recreated by a
    // configuration change; otherwise this block does nothing.
    if (!SaveInstanceStateManager.getInstance().isChangingConfigurations()) {
      comicFetcher = new ComicFetcher(this, titleKey);
      loadConfig();
    }
  }

  @Override
  protected void onFetchConfigReady() {
    // In the demo, the ready hook only loads the comic data.
    loadComicData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_showcase_activity, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem showCoachMarks = menu.findItem(R.id.show_coach_marks);
    // The listener is attached each time the menu is prepared. Returning false leaves the click
    // unconsumed, so normal menu-item handling still runs.
    showCoachMarks.setOnMenuItemClickListener(item -> {
      onHelpClicked();
      return false;
    });

    clearSystemShadows();

    return true;
  }

  @Override
  protected void resolveLanguage() {
    // The current language is always the title's first language code.
    currentLangCode = readerTitle.getLanguageCode1();
  }

  @Override
  public void playAudio(Bubble bubble, AudioHelper.VelocityType vel, Handler.Callback callback) {
    // The first bubble is highlighted before its audio starts.
    highlightFirstBubble();

    boolean isPreview = readerTitle.isPreview();
    audioHelper.playAudio(getApplicationContext(), bubble, currentLangCode, callback, vel, isPreview);
  }

  @Override
  public boolean isEntitlementPreview() {
    return false;
  }

  @Override
  public boolean isDemo() {
    return true;
  }

  @Override
  protected String getComicDirectory() {
    return IOUtils.getComicDemoDir(this).getAbsolutePath();
  }

  @NonNull
  @Override
  protected String getTotalPagesText() {
    // The label shows one more than numOfPages, so a numOfPages of 9 reads "10".
    return String.valueOf(numOfPages + 1);
  }

  @Override
  protected void initializeComicViews() {
    super.initializeComicViews();

    // When there is no stateManager, the start page comes from the intent's "last_page" extra.
    if (stateManager == null) {
      String lastPageNum = getIntent().getStringExtra("last_page");
      // parseInt throws NumberFormatException if the extra is missing or is not a number.
      int lastPage = Integer.parseInt(lastPageNum);
      // Swiping is enabled again once the page change reports back.
      viewPager.changeViewPagerPageIfNeeded(lastPage, msg -> {
        viewPager.setSwipingEnabled(true);
        return false;
      });
    }

    int[] coachMarkLayouts = new int[] {
        R.layout.coach_mark_reader_zoomed_out_1,
        R.layout.coach_mark_reader_zoomed_out_2
    };
    tutorialDelegate.showZoomedOutCoachMarksStep1(coachMarkLayouts, false);
  }

  @Override
  protected void initSubclassViews() {
    // The adapter and pager get the image list of whichever language is current: the first
    // language if it matches, otherwise the second.
    if (currentLangCode.equals(readerTitle.getLanguageCode1()))  {
      comicPageAdapter = new DemoPageAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
          this, imagesLang1, this);
      viewPager.setImages(imagesLang1);
    } else {
      comicPageAdapter = new DemoPageAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
          this, imagesLang2, this);
      viewPager.setImages(imagesLang2);
    }
  }
}
