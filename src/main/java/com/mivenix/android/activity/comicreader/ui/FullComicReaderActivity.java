/*
 * Runs the reader for a full title. On a fresh creation it builds a fetcher with a false flag and
 * starts the config fetch with the saved state. It reports neither an entitlement preview nor a
 * demo, and it shows numOfPages as the total. It builds a page adapter over the image list of the
 * current language.
 */
package com.mivenix.android.activity.comicreader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.mivenix.android.activity.comicreader.adapter.ComicPageAdapter;
import com.mivenix.android.activity.comicreader.saved_instance_state.SaveInstanceStateManager;
import com.mivenix.android.storage.ComicFetcher;

public class FullComicReaderActivity extends LastReadComicActivity<ComicPageAdapter> {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!SaveInstanceStateManager.getInstance().isChangingConfigurations()) {
      // This runs only outside a configuration change, so a recreated activity does not fetch
      // again.
      comicFetcher = new ComicFetcher(this, titleKey, false);
      fetchConfig(savedInstanceState);
    }
  }

  @Override
  public boolean isEntitlementPreview() {
    return false;
  }

  @Override
  public boolean isDemo() {
    return false;
  }

  @NonNull
  @Override
  protected String getTotalPagesText() {
    // Unlike the demo and preview readers, the total is numOfPages itself, with no extra page
    // added.
    return String.valueOf(numOfPages);
  }

  @Override
  protected void initSubclassViews() {
    // The first language's images are used when it is current, otherwise the second language's.
    if (currentLangCode.equals(readerTitle.getLanguageCode1())) {
      comicPageAdapter = new ComicPageAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
          this, imagesLang1, this) {};
      viewPager.setImages(imagesLang1);
    } else  {
      comicPageAdapter = new ComicPageAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
          this, imagesLang2, this);
      viewPager.setImages(imagesLang2);
    }
  }
}
