/*
 * Runs the reader on a title preview and lets the user buy and download the full title from inside
 * it. Purchase starts after the views are built. Once currency products load, it creates a
 * purchase delegate for this title and hands it to the page adapter. A successful purchase orders
 * the entitlement, and a successful order marks the adapter as purchased and starts the full
 * download. When the download completes it opens the full reader and finishes. The config, the
 * purchase delegate and the purchased flag are carried across recreation through the state
 * manager.
 */
package com.mivenix.android.activity.comicreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.IntentExtra;
import com.mivenix.android.activity.comicreader.adapter.PreviewPageAdapter;
import com.mivenix.android.activity.comicreader.saved_instance_state.SaveInstanceStateManager;
import com.mivenix.android.delegate.download.comic.ComicActivitySubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.delegate.purchase.TitlePurchaseActivity;
import com.mivenix.android.delegate.purchase.TitlePurchaseDelegate;
import com.mivenix.android.in_app_purchase.Purchase;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.TitleDetails;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.download.DownloadComicTask;

import java.util.ArrayList;
import java.util.List;

public class PreviewComicReaderActivity extends LastReadComicActivity<PreviewPageAdapter>
    implements ComicActivitySubscriber, TitlePurchaseActivity {
  /**
   * This is set either in loadCurrencyProducts or from the state manager on restore, and the
   * purchase callbacks below use it.
   */
  private TitlePurchaseDelegate titlePurchaseDelegate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!SaveInstanceStateManager.getInstance().isChangingConfigurations()) {
      comicFetcher = new ComicFetcher(this, titleKey, true);
      fetchConfig(savedInstanceState);
    }
  }

  @Override
  public boolean isEntitlementPreview() {
    return true;
  }

  @Override
  public boolean isDemo() {
    return false;
  }

  @Override
  protected void restoreFromSavedState() {
    super.restoreFromSavedState();

    // These three values mirror what onSaveInstanceState stores, so both methods must change
    // together.
    config = stateManager.getConfig();
    titlePurchaseDelegate = stateManager.getTitlePurchaseDelegate();
    comicPageAdapter.setBookPurchased(stateManager.getPreviewBookPurchased());
  }

  @Override
  protected void initializeComicViews() {
    super.initializeComicViews();
    // Purchase starts only after the parent has built the comic views.
    startPurchase();
  }

  @Override
  protected void loadCurrencyProducts() {
    super.loadCurrencyProducts();

    // TitleDetails reads libraryTitle, which findLastReadTitle sets while the title loads. The
    // delegate shares config and purchaseHelper.
    titlePurchaseDelegate = new TitlePurchaseDelegate(this,
        new TitleDetails(titleKey, libraryTitle.getProductId(), libraryTitle.getTitle()),
        config, purchaseHelper);
    comicPageAdapter.setTitlePurchaseDelegate(titlePurchaseDelegate);
    titlePurchaseDelegate.updatePrice();
  }

  @Override
  protected void initSubclassViews() {
    if (currentLangCode.equals(readerTitle.getLanguageCode1()))  {
      comicPageAdapter = new PreviewPageAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
          this, imagesLang1, this);
      viewPager.setImages(imagesLang1);
    } else {
      comicPageAdapter = new PreviewPageAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
          this, imagesLang2, this);
      viewPager.setImages(imagesLang2);
    }
  }

  @Override
  protected void releaseResources() {
    super.releaseResources();

    ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
    // The shared download is torn down only if it was not started from the library, so a library
    // download outlives this screen.
    if (!downloadDelegate.isDownloadFromLibrary()) {
      downloadDelegate.onDestroy();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    stateManager.setConfig(config);
    stateManager.setTitlePurchaseDelegate(titlePurchaseDelegate);
    stateManager.setPreviewBookPurchased(comicPageAdapter.getBookPurchased());
  }

  @Override
  public void onBackPressed() {
    // Back handling goes in order: dismiss the tutorial, stop the audio, stop the Lz animation,
    // hide the bottom sheet, and only then leave.
    if (tutorialDelegate.isTutorialViewVisible()) {
      tutorialDelegate.dismissTutorialView();
    } else {
      if (audioHelper != null) {
        audioHelper.stopMediaPlayer();
      }

      if (viewPager.stopLzAnimationIfNeeded()) {
        // Stop Lz Overlay playing
        showToolbar();
      } else if (hideBottomSheet()) {
        hideToolbar();
      } else {
        ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();

        // If a download started here is still running, the user is asked first, and finish runs
        // from the dialog callback.
        if (downloadDelegate.isDownloading() && !downloadDelegate.isDownloadFromLibrary()) {
          downloadDelegate.showDialogAskStopDownload(PreviewComicReaderActivity.this,
              R.string.stop_downloading_question, msg -> {
                finish();
                return false;
              });
        } else {
          finish();
        }
      }
    }
  }

  @NonNull
  @Override
  protected String getTotalPagesText() {
    // As in the demo, one page is added: a numOfPages of 4 shows "5".
    return String.valueOf(numOfPages + 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The delegate is always given request code 10001, whatever code arrived. When it handles the
    // result, the superclass is called again with 10001.
    if (titlePurchaseDelegate.handleActivityResult(10001,
        resultCode, data)) {
      super.onActivityResult(10001, resultCode, data);
    }
  }

  @Override
  public void onPurchaseSuccess(String productId, Purchase purchase) {
    // A progress dialog covers the entitlement order and is dismissed by the order or invalidate
    // callbacks.
    showCancelableProgressDialog(false);
    titlePurchaseDelegate.orderEntitlement(this, productId, purchase.getToken());
  }

  @Override
  public BaseActivity provideActivity() {
    return this;
  }

  @Override
  public void onTitleInLibrary(LibraryTitle libraryTitle) {
    // Purchase flow starts only while the activity is not finishing.
    if (isFinishing()) {
      return;
    }

    titlePurchaseDelegate.startPurchaseFlow();
  }

  @Override
  public void onOrderTitleSuccess() {
    // The button switches to "download" and the adapter is marked as purchased before any download
    // begins.
    comicPageAdapter.setButtonText(R.string.download);
    comicPageAdapter.setBookPurchased(true);
    dismissProgressDialog();

    ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();

    // If the shared delegate is already downloading, only a toast is shown and no new download
    // starts.
    if (downloadDelegate.isDownloading()) {
      showToast(R.string.stop_downloading_title_activity);
    } else {
      DeviceController.ConnectionStatus status = checkWifiAndAskDetailed(message -> {
        startDownloadingFullTitle(downloadDelegate);
        return false;
      });
      // The download starts at once only on Wi-Fi. Otherwise it starts only if the connection
      // check runs its callback.
      if (status == DeviceController.ConnectionStatus.WI_FI) {
        startDownloadingFullTitle(downloadDelegate);
      }
    }
  }

  private void startDownloadingFullTitle(ComicDownloadDelegate downloadDelegate) {
    comicPageAdapter.setButtonText(R.string.downloading_dots);
    // The activity subscribes before requesting download info, so the download callbacks reach it.
    downloadDelegate.subscribe(this);
    downloadDelegate.getTitleDownloadInfo(this, titleKey, DownloadComicTask.FileType.FULL,
        ComicDownloadDelegate.DownloadType.COMIC_READER);
    comicPageAdapter.onFileDownloading();
  }

  @Override
  public void setBuyButtonPrice() {
    comicPageAdapter.setButtonPrice();
  }

  @Override
  public void onInvalidateSuccess() {
    comicPageAdapter.setButtonText(R.string.download);
    dismissProgressDialog();
  }

  @Override
  public void onInvalidateFailed() {
    dismissProgressDialog();
  }

  @Override
  public void onCheckTitleInLibraryFailure() {
    // Do nothing
  }

  @Override
  public void onOrderFailed() {
    if (!isFinishing()) {
      dismissProgressDialog();
      showToast(R.string.api_message_error);
    }
  }

  @Override
  public void onFileError(boolean onlyRetry) {
    showToast(R.string.file_error);
  }

  @Override
  public void onPostExecute(String filePath, boolean encrypted) {
    if (isFinishing()) {
      return;
    }

    List<IntentExtra> intentExtras = new ArrayList<>(3);
    intentExtras.add(new IntentExtra("title_key", titleKey));
    // The preview's page count becomes "last_page" for the full reader; five preview pages gives
    // "5". "is_encrypted" is set to "true" whatever the encrypted argument says.
    final int lastPage = readerPages.size();
    intentExtras.add(new IntentExtra("last_page", String.valueOf(lastPage)));
    intentExtras.add(new IntentExtra("is_encrypted", String.valueOf(true)));

    // Clearing the flag makes the full reader take its fresh-creation path and fetch its own
    // config.
    SaveInstanceStateManager.getInstance().setIsChangingConfigurations(false);
    startActivityWithExtras(FullComicReaderActivity.class, intentExtras);

    // The adapter's download state is reset before this activity finishes.
    comicPageAdapter.onDownloadStopped();
    finish();
  }

  @Override
  public void onPreDownload(boolean networkConnected) {
    comicPageAdapter.setupViewsOnPreDownload();
  }

  @Override
  public void onPrepareGetDownloadInfo(boolean retry) {}

  @Override
  public void onDownloadError(int errorCode, String errorMsg) {
    // On a download error the adapter's download state is reset before the error dialog is shown.
    comicPageAdapter.onDownloadStopped();
    showInfoDialog(errorCode, errorMsg);
  }
}
