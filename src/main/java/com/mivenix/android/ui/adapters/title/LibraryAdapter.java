/*
 * Shows a library of titles as cards in a RecyclerView and moves each card between not-downloaded,
 * downloading and downloaded looks. Binding reads the title at the holder's adapter position,
 * checks local storage through IOUtils and compares the title key with the current download key of
 * the ComicDownloadDelegate singleton. A tap opens a reader, after comparing the stored revision
 * date with the title's and offering an update, asks about stopping a running download, or starts
 * a new download after a connection check. downloadingPosition is shared by the start path, the
 * download subscriber and onFileError so the affected card can be rebound.
 */
package com.mivenix.android.ui.adapters.title;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.IntentExtra;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.activity.comicreader.ui.PreviewComicReaderActivity;
import com.mivenix.android.delegate.download.comic.AdapterSubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.download.DownloadComicTask;
import com.mivenix.android.ui.adapters.LoadingAdapter;
import com.mivenix.android.ui.controls.LoadingDelegate;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.controls.text.RibbonTextView;
import com.mivenix.android.util.TimeUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class LibraryAdapter extends LoadingAdapter<RecyclerView.ViewHolder, LibraryTitle> {
    /**
     * Adapter position of the card whose download was started here, or -1 when none; the
     * subscriber resets it when a download stops and onFileError rebinds that card.
     */
    int downloadingPosition = -1;
    BaseActivityPresenter presenter;
    private LoadingDelegate loadingDelegate;
    private static final String TAG = LibraryAdapter.class.getSimpleName();

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder() {
        return createTitleViewHolder();
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindTitle((LibraryViewHolder) holder, position);
    }

    public LibraryAdapter(List<LibraryTitle> items, BaseActivityPresenter presenter) {
        // Passes the item, loading and error row layouts to LoadingAdapter, which creates the item
        // views used by createTitleViewHolder.
        super(items, R.layout.card_title_layout_library, R.layout.item_loading,
                R.layout.item_error);
        this.items = items;
        this.presenter = presenter;
        loadingDelegate = new LoadingDelegate(this);
    }

    protected LibraryViewHolder createTitleViewHolder() {
        View v = createItemView();
        return new LibraryViewHolder(v);
    }

    /**
     * The position argument is not read; setupViewHolderByTitle looks the title up from the
     * holder's adapter position instead.
     */
    protected void bindTitle(final LibraryViewHolder holder, final int position) {
        setupViewHolderByTitle(holder);
    }

    private void setupViewHolderByTitle(final LibraryViewHolder holder) {
        LibraryTitle title = items.get(holder.getAdapterPosition());
        holder.thumbImageView.loadWithCdnUrl(title.getThumbURL(), title.getThumbCdn(), true);

        // Preview takes precedence over new, so a title that is both shows the preview ribbon;
        // with neither flag the ribbon is INVISIBLE and still keeps its space.
        if (title.isPreview()) {
            holder.newRibbonTextView.setVisibility(View.VISIBLE);
            holder.newRibbonTextView.setText(R.string.preview);
        } else if (title.isNew()) {
            holder.newRibbonTextView.setVisibility(View.VISIBLE);
            holder.newRibbonTextView.setText(R.string.new_caps);
        } else {
            holder.newRibbonTextView.setVisibility(View.INVISIBLE);
        }

        holder.titleTextView.setText(title.getTitle());
        // If the two codes resolve to "English" and "Spanish", the card reads "English + Spanish".
        holder.languagesTextView.setText(String.format("%s + %s", presenter.resolveLangByCode(title.getLang1()),
                presenter.resolveLangByCode(title.getLang2())));

        // The directory is chosen by the preview flag, so the downloaded check below looks in the
        // preview or the full location.
        String storageDirPath = IOUtils.getComicDirPath(title.isPreview(),
                holder.parentView.getContext());

        if (IOUtils.isFileDownloaded(storageDirPath, title.getTitleKey())) {
            setupDeleteCacheButton(holder, storageDirPath);
        } else {
            setupOnFileNotExists(holder);
        }

        setupClickListener(holder, storageDirPath, title);

        // This runs after the storage-based setup, so a card whose title key matches the
        // delegate's current download switches to progress views and hides the delete button even
        // if files already exist.
        if (currentlyDownloading(holder)) {
            onFileDownloading(holder);
        } else {
            resetProgressViews(holder);
        }
    }

    private void setupClickListener(final LibraryViewHolder holder,
                                    final String storageDirPath,
                                    final LibraryTitle title) {
        // The listener captures the directory and title of this bind; the next bind of the holder
        // replaces it.
        holder.parentView.setOnClickListener(view -> onParentViewClicked(holder, storageDirPath, title));
    }

    /**
     * Storage is checked again at tap time because files may have appeared or been deleted since
     * binding. When a download is already running, the user is asked about stopping it instead of
     * a second download being started.
     */
    private void onParentViewClicked(LibraryViewHolder holder, String storageDirPath,
                                     LibraryTitle title) {
        ComicDownloadDelegate delegate = ComicDownloadDelegate.getInstance();
        if (IOUtils.isFileDownloaded(storageDirPath, title.getTitleKey())) {
            onFileDownloaded(holder, storageDirPath, title);
        } else if (delegate.isDownloading()) {
            delegate.showDialogAskStopDownload(holder.parentView.getContext(),
                    R.string.stop_downloading_question);
        } else {
            startDownload(title, holder.getAdapterPosition(), holder.parentView.getContext());
        }
    }

    private void onFileDownloaded(LibraryViewHolder holder, String storageDirPath, LibraryTitle title) {
        ComicFetcher fetcher = new ComicFetcher(holder.parentView.getContext(), title.getTitleKey(), title.isPreview());
        try {
            // before() is strict, so a stored revision equal to or newer than the title's opens
            // the reader directly and only an older one offers the update.
            if (fetcher.readTitleStorage().getRevisionDate().before(title.getRevisionDate())) {
                onNewVersionAvailable(title, storageDirPath, holder);
            } else {
                openReader(title, true);
            }
        } catch (IOException | JSONException | NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException e) {
            // Fall back to reading the unencrypted storage
            try {
                if (fetcher.readTitleStorageUnencrypted().getRevisionDate()
                        .before(title.getRevisionDate())) {
                    // false marks that the stored copy was read only through the unencrypted
                    // reader; it reaches the reader if the user declines the update.
                    onNewVersionAvailable(title, storageDirPath, holder, false);
                } else {
                    openReader(title, false);
                }
            } catch (IOException | JSONException ex) {
                // Both readings failed, so the toast is shown and the tapped card is rebound.
                presenter.showToast(R.string.json_error);
                notifyItemChanged(holder.getAdapterPosition());
            }
        }
    }

    /**
     * Restores the idle progress look: wrapper and remaining time hidden, download icon shown, bar
     * at 0 and text "0%", so a recycled holder shows no stale progress.
     */
    static void resetProgressViews(LibraryViewHolder holder) {
        holder.progressWrapperView.setVisibility(View.INVISIBLE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.timeRemainingView.setVisibility(View.INVISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressTextView.setText(String.valueOf(0).concat("%"));
    }

    /**
     * Subscribes a listener for this holder to the download delegate, switches the card to its
     * progress look, then paints the delegate's current progress and remaining time at once rather
     * than waiting for the next update.
     */
    private void onFileDownloading(final LibraryViewHolder holder) {
        // Captured now so onFileDownloaded can later tell whether the recycled holder still shows
        // this title.
        final LibraryTitle downloadingTitle = items.get(holder.getAdapterPosition());
        AdapterSubscriber subscriber = new AdapterSubscriber() {
            @Override
            public void onDownloadingStopped() {
                // With -1, onFileError no longer points at this card.
                downloadingPosition = -1;
                resetProgressViews(holder);
            }

            @Override
            public void onProgressChanged(int percent, Long remains) {
                updateProgress(percent, remains, holder);
            }

            @Override
            public void onFileDownloaded() {
                // The card is updated only while this holder still shows the title being
                // downloaded when it was subscribed.
                int position = holder.getAdapterPosition();
                // NO_POSITION is tested first, so items.get is never called with -1.
                if (position == RecyclerView.NO_POSITION || !items.get(position).getTitleKey()
                        .equals(downloadingTitle.getTitleKey())) {
                    return;
                }
                // The directory comes from the captured title's preview flag, the same rule used
                // when the card was bound.
                String dirPath = IOUtils.getComicDirPath(downloadingTitle.isPreview(),
                        holder.parentView.getContext());
                setupDeleteCacheButton(holder, dirPath);
            }
        };
        ComicDownloadDelegate.getInstance()
                .subscribe(subscriber);

        // Each view changes only when it is in the opposite state, so repeated binds leave views
        // that are already correct untouched.
        if (holder.timeRemainingView.getVisibility() == View.INVISIBLE) {
            holder.timeRemainingView.setVisibility(View.VISIBLE);
        }
        if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        }
        if (holder.deleteCacheButton.getVisibility() == View.VISIBLE) {
            holder.deleteCacheButton.setVisibility(View.INVISIBLE);
        }
        if (holder.darkOverlayView.getVisibility() == View.INVISIBLE) {
            holder.darkOverlayView.setVisibility(View.VISIBLE);
        }
        if (holder.progressWrapperView.getVisibility() == View.INVISIBLE) {
            holder.progressWrapperView.setVisibility(View.VISIBLE);
        }
        if (holder.progressBar.getVisibility() == View.INVISIBLE) {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        ComicDownloadDelegate manager = ComicDownloadDelegate.getInstance();
        updateProgress(manager.getProgress(), manager.getRemainingTime(), holder);
    }

    /**
     * The bar always takes the percent; at exactly 100 it is hidden and the text shows the
     * unzipping string, otherwise for example 42 shows "42%". The remaining time is formatted by
     * TimeUtils in both cases.
     */
    void updateProgress(int percent, Long remains, LibraryViewHolder holder) {
        holder.progressBar.setProgress(percent);
        if (percent == 100) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressTextView.setText(presenter.getString(R.string.unzipping_dots));
        } else {
            holder.progressTextView.setText(
                    String.format(Locale.getDefault(), "%d%%", percent));
        }
        holder.timeRemainingView.setText(
                TimeUtils.getRemainingTimeFormatted(holder.parentView.getContext(),
                        remains));
    }

    /**
     * Not-downloaded look: the overlay dims the card and the download icon replaces the delete
     * button.
     */
    private void setupOnFileNotExists(LibraryViewHolder holder) {
        holder.darkOverlayView.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.deleteCacheButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The download starts at once when the presenter reports Wi-Fi; for any other status it starts
     * only if the presenter invokes the callback passed to checkWifiAndAskDetailed.
     */
    void startDownload(LibraryTitle title, int position, Context context) {
        DownloadComicTask.FileType fileType = title.isPreview()
                ? DownloadComicTask.FileType.PREVIEW
                : DownloadComicTask.FileType.FULL;

        DeviceController.ConnectionStatus status =
                presenter.checkWifiAndAskDetailed(message -> {
                    downloadTitle(title, position, fileType, context);
                    return false;
                });
        if (status == DeviceController.ConnectionStatus.WI_FI) {
            downloadTitle(title, position, fileType, context);
        }
    }

    private void downloadTitle(LibraryTitle title, int position, DownloadComicTask.FileType fileType,
                               Context context) {
        // The position is stored before the request so the subscriber and onFileError can find
        // this card.
        downloadingPosition = position;
        ComicDownloadDelegate.getInstance()
                .getTitleDownloadInfo(context, title.getTitleKey(), fileType,
                        ComicDownloadDelegate.DownloadType.LIBRARY);
        // Rebinding runs currentlyDownloading, which shows progress views if the delegate already
        // reports this title's key.
        notifyItemChanged(downloadingPosition);
    }

    /**
     * Downloaded look: no overlay, no download icon, delete button shown. Deletion waits for a
     * yes/no dialog and then rebinds the card, which now finds no files and shows the download
     * look.
     */
    void setupDeleteCacheButton(final LibraryViewHolder holder, final String storageDirPath) {
        holder.downloadIcon.setVisibility(View.INVISIBLE);
        holder.deleteCacheButton.setVisibility(View.VISIBLE);
        holder.darkOverlayView.setVisibility(View.INVISIBLE);
        holder.deleteCacheButton.setOnClickListener(view -> {
            showAskDialog(R.string.delete, R.string.delete_file_question, (dialog, which) -> {
                // Position and title are read when the user confirms, so the deleted folder
                // belongs to the title the holder shows at that moment.
                int adapterPosition = holder.getAdapterPosition();
                LibraryTitle title = items.get(adapterPosition);
                IOUtils.deleteFolder(title.getTitleKey(), storageDirPath);
                notifyItemChanged(adapterPosition);
            });
        });
    }

    /**
     * Used by the encrypted-read path, so declining the update opens the reader with encryption
     * on.
     */
    private void onNewVersionAvailable(LibraryTitle title, String storageDirPath,
                                       LibraryViewHolder holder) {
        onNewVersionAvailable(title, storageDirPath, holder, true);
    }

    private void onNewVersionAvailable(LibraryTitle title, String storageDirPath,
                                       LibraryViewHolder holder, boolean encrypted) {
        // Update deletes the stored copy, rebinds every card and starts a fresh download 500 ms
        // later through the same connection check; Not now opens the existing copy with the given
        // encryption flag.
        presenter.showAskDialog(R.string.comic_update_available,
                R.string.comic_update_available_question,
                R.string.update, R.string.not_now,
                (dialog, which) -> {
                    IOUtils.deleteFolder(title.getTitleKey(), storageDirPath);
                    notifyDataSetChanged();
                    // A Handler built with no arguments uses the calling thread's looper, which
                    // here is the dialog callback's main thread, so the delayed startDownload runs
                    // there too.
                    Handler h = new Handler();
                    h.postDelayed(() -> startDownload(title, holder.getAdapterPosition(),
                            holder.parentView.getContext()), 500);
                }, (dialog, which) -> openReader(items.get(holder.getAdapterPosition()), encrypted));
    }


    /**
     * Both extras are strings, so the flag arrives as "true" or "false"; preview titles open the
     * preview reader and all others the full reader.
     */
    void openReader(LibraryTitle title, boolean encrypted) {
        List<IntentExtra> extras = new ArrayList<>(2);
        extras.add(new IntentExtra("title_key", title.getTitleKey()));
        extras.add(new IntentExtra("is_encrypted",
                String.valueOf(encrypted)));
        if (title.isPreview()) {
            presenter.startActivityWithExtras(PreviewComicReaderActivity.class, extras);
        } else {
            presenter.startActivityWithExtras(FullComicReaderActivity.class, extras);
        }
    }

    private AlertDialog showAskDialog(int title, int message, DialogInterface.OnClickListener onYes) {
        return presenter.showAskDialog(title, message, R.string.yes, R.string.no,
               onYes);
    }


    /**
     * True when this card's title key equals the delegate's current download key; equals is called
     * on the title's key, so a null delegate key gives false.
     */
    private boolean currentlyDownloading(LibraryViewHolder holder) {
        LibraryTitle currentTitle = items.get(holder.getAdapterPosition());
        final String key = ComicDownloadDelegate.getInstance().getKey();
        return currentTitle.getTitleKey().equals(key);
    }

    @Override
    protected LoadingDelegate getLoadingDelegate() {
        return loadingDelegate;
    }

    /**
     * The adapter holds the same list passed to its constructor, so this empties the caller's list
     * as well before rebinding everything.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds the card recorded in downloadingPosition so it redraws from the current storage and
     * delegate state.
     */
    public void onFileError() {
        notifyItemChanged(downloadingPosition);
    }

    /**
     * ButterKnife.bind runs in the constructor, so every annotated field is set before any bind
     * method uses the holder.
     */
    static class LibraryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.parent_view)
        CardView parentView;

        @BindView(R.id.dark_overlay_view)
        RelativeLayout darkOverlayView;

        @BindView(R.id.progress_wrapper_view)
        FrameLayout progressWrapperView;

        @BindView(R.id.delete_comic_book_button)
        ImageButton deleteCacheButton;

        @BindView(R.id.download_icon)
        AppCompatImageView downloadIcon;

        @BindView(R.id.title_text_view)
        TextView titleTextView;

        @BindView(R.id.languages_text_view)
        TextView languagesTextView;

        @BindView(R.id.thumb_image_view)
        LoadableImageView thumbImageView;

        @BindView(R.id.new_ribbon_view)
        RibbonTextView newRibbonTextView;

        @BindView(R.id.content_progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.progress_text_view)
        TextSwitcher progressTextView;

        @BindView(R.id.time_remaining_view)
        AppCompatTextView timeRemainingView;

        LibraryViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
