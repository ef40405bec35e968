/*
 * Shows the comic's pages followed by a purchase page that offers to buy or download the full
 * title. The purchase page's views are stored in fields when it is inflated, so the public update
 * methods act on the most recently built purchase page. setButtonPrice and setButtonText skip
 * their work when the page does not exist yet, but the other update methods expect it to be built.
 * Download state comes from the shared ComicDownloadDelegate singleton: the page subscribes to its
 * progress, stop and finish events. The button starts a download, offers to stop the running one,
 * or begins the library check, asking for a password first when parental controls are on.
 */
package com.mivenix.android.activity.comicreader.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.comicreader.ComicReader;
import com.mivenix.android.delegate.download.comic.AdapterSubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.delegate.download.comic.OnDialogPasswordMatchListener;
import com.mivenix.android.delegate.purchase.TitlePurchaseDelegate;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.util.DialogUtils;
import com.mivenix.android.util.TimeUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PreviewPageAdapter extends ExtraLastPageAdapter {
    /**
     * Set through setTitlePurchaseDelegate and needed before the buy button is tapped, since both
     * click paths call it directly.
     */
    TitlePurchaseDelegate titlePurchaseDelegate;
    ProgressBar progressBar;
    TextView progressTextView;
    LoadableImageView imageView;
    public TextView timeRemainingView;
    private ColoredButton buyButton;
    private RelativeLayout darkOverlayView;
    /**
     * Read only when the purchase page is inflated, so changing it later does not relabel a page
     * that already exists.
     */
    private boolean bookPurchased;

    public PreviewPageAdapter(LayoutInflater inflater, BaseActivityPresenter presenter, List<String> imagePaths, ComicReader comicReader) {
        super(inflater, presenter, imagePaths, comicReader);
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == getCount() - 1) {
            return instantiateLastPage(container);
        } else {
            return super.instantiateItem(container, position);
        }
    }

    @NonNull
    private Object instantiateLastPage(ViewGroup container) {
        View view = inflater.inflate(R.layout.comic_reader_purchase_item, container, false);

        bindViews(view);

        // Uses the first image as the thumbnail, so the path list must not be empty.
        imageView.load(new File(imagePaths.get(0)), reader.isEncrypted());

        imageView.setOnClickListener(v -> onThumbClicked(v));

        // The lambda keeps the page view so the click handler can take its Context for the library
        // check.
        buyButton.setOnClickListener(v -> onBuyButtonClicked(view, v));

        updateLanguageText();

        // An owned title shows the Download label; otherwise the price appears only once the
        // delegate has one, and until then the button keeps its layout visibility.
        boolean purchased = bookPurchased;
        if (purchased) {
            onBookPurchased();
        } else {
            setButtonPrice();
        }

        ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
        // Only a download started from the reader brings up the overlay here; a download started
        // elsewhere leaves the page hidden-overlay.
        if (downloadDelegate.isDownloading() && downloadDelegate.isDownloadFromComicReader()) {
            onFileDownloading();
        } else {
            hideProgressOverlay();
        }

        container.addView(view);
        return view;
    }

    private void onBookPurchased() {
        setButtonText(R.string.download);
        buyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the remaining-time label as it is; onFileDownloading is where that label is shown.
     */
    void hideProgressOverlay() {
        darkOverlayView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void onFileDownloading() {
        ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
        // Each view is switched on only if it is INVISIBLE, so a view set to GONE stays GONE.
        if (darkOverlayView.getVisibility() == View.INVISIBLE) {
            darkOverlayView.setVisibility(View.VISIBLE);
        }

        if (progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (timeRemainingView.getVisibility() == View.INVISIBLE) {
            timeRemainingView.setVisibility(View.VISIBLE);
        }
        // Draws the delegate's current progress at once instead of waiting for the next progress
        // event.
        Integer progress = downloadDelegate.getProgress();
        Long remainingTime = downloadDelegate.getRemainingTime();
        updateProgress(progress, remainingTime);

        // Each call hands the delegate a new subscriber tied to this adapter's current views.
        downloadDelegate.subscribe(new AdapterSubscriber() {
            @Override
            public void onDownloadingStopped() {
                // Resets the bar and text to 0% and re-enables the button before the overlay is
                // hidden.
                PreviewPageAdapter.this.onDownloadStopped();
                hideProgressOverlay();
            }

            @Override
            public void onProgressChanged(int progress, Long remainingTime) {
                PreviewPageAdapter.this.updateProgress(progress, remainingTime);
            }

            @Override
            public void onFileDownloaded() {
                hideProgressOverlay();
            }
        });
    }

    private void onBuyButtonClicked(View pageView, View v) {
        if (presenter.checkWifiAndAsk()) {
            // The button's own label picks the action: the Download text means the title is owned,
            // and any other text is taken as a price.
            if (buyButton.getText().equals(presenter.getString(R.string.download))) {
                titlePurchaseDelegate.downloadTitle();
            } else {
                ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
                // While any download is running, the button only offers to stop it instead of
                // starting a purchase.
                if (downloadDelegate.isDownloading()) {
                    downloadDelegate.showDialogAskStopDownload(v.getContext(), R.string.stop_downloading_question, message -> {
                        buyButton.setClickable(true);
                        onDownloadStopped();
                        return false;
                    });
                } else {
                    final Context context = pageView.getContext();
                    // The preference is stored as text, so parseBoolean treats anything other than
                    // "true" in any case, including null, as disabled.
                    if (Boolean.parseBoolean(UserSharedPreferences.readParentalControlsEnabled(context))) {
                        final Context finalContext = context;
                        DialogUtils.showPasswordDialog(context,  new OnDialogPasswordMatchListener() {
                            @Override
                            public void onPasswordMatchSuccess() {
                                titlePurchaseDelegate.checkIsTitleInLibrary(finalContext);
                            }

                            @Override
                            public void onPasswordMatchFailed() {
                                Toast.makeText(finalContext, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        titlePurchaseDelegate.checkIsTitleInLibrary(context);
                    }
                }
            }
        }
    }

    private void onThumbClicked(View v) {
        ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
        // Tapping the thumbnail does something only during a download started from the reader.
        if (downloadDelegate.isDownloading() && downloadDelegate.isDownloadFromComicReader()) {
            downloadDelegate.showDialogAskStopDownload(v.getContext(), R.string.stop_downloading_question, message -> {
                // Unlike the buy-button path, stopping from here also resets the button label to
                // Download.
                setButtonText(R.string.download);
                buyButton.setClickable(true);

                onDownloadStopped();

                return false;
            });
        }
    }

    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.content_progress_bar);
        progressTextView = (TextView) view.findViewById(R.id.progress_text_view);

        buyButton = (ColoredButton) view.findViewById(R.id.buy_button);
        darkOverlayView = (RelativeLayout) view.findViewById(R.id.dark_overlay_view);
        timeRemainingView = (TextView) view.findViewById(R.id.time_remaining_view);
        imageView = (LoadableImageView) view.findViewById(R.id.image_view);

        languagesTextView = (TextView) view.findViewById(R.id.languages_text_view);
    }

    public void setButtonPrice() {
        // Does nothing until both the page and a price exist, so it can be called again when the
        // price arrives.
        if (buyButton != null && titlePurchaseDelegate != null && titlePurchaseDelegate.getPrice() != null) {
            buyButton.setText(titlePurchaseDelegate.getPrice());
            buyButton.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonText(int buttonTextId) {
        // Has no effect until the purchase page has been inflated.
        if (buyButton != null) {
            buyButton.setText(buttonTextId);
        }
    }

    public void setTitlePurchaseDelegate(TitlePurchaseDelegate titlePurchaseDelegate) {
        this.titlePurchaseDelegate = titlePurchaseDelegate;
    }

    /**
     * progress is unboxed, so it must not be null. At 100 the text reads "100%", and half a second
     * later the bar is hidden and the label switches to the unzipping text.
     */
    public void updateProgress(Integer progress, Long remainingTime) {
        progressBar.setProgress(progress);
        progressTextView.setText(String.format("%s%%", String.valueOf(progress)));
        if (progress == 100) {
            progressTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));

            Handler handler = new Handler();
            handler.postDelayed(new java.lang.Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    progressBar.setVisibility(View.INVISIBLE);
                    progressTextView.setText(presenter.getString(R.string.unzipping_dots));
                }
            }, 500);
        }
        Context context = timeRemainingView.getContext();
        // TimeUtils formats remainingTime using the view's context for its strings.
        timeRemainingView.setText(TimeUtils.getRemainingTimeFormatted(context, remainingTime));
    }

    /**
     * Puts the overlay at 0% before a download begins and disables the button until
     * onDownloadStopped re-enables it; the time label is not shown here.
     */
    public void setupViewsOnPreDownload() {
        progressTextView.setText(String.format(Locale.getDefault(), "%d%%", 0));
        darkOverlayView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        buyButton.setClickable(false);
    }

    public void setBookPurchased(boolean bookPurchased) {
        this.bookPurchased = bookPurchased;
    }

    public boolean getBookPurchased() {
        return bookPurchased;
    }

    /**
     * Returns the text and bar to 0% and re-enables the button, leaving the bar's visibility and
     * the button label unchanged.
     */
    public void onDownloadStopped() {
        darkOverlayView.setVisibility(View.INVISIBLE);
        progressTextView.setText(String.format(Locale.getDefault(), "%d%%", 0));
        progressBar.setProgress(0);
        buyButton.setClickable(true);
    }
}
