/*
 * Shows saved notes as cards in a RecyclerView and turns a tap on a note's image into either
 * opening the comic reader or offering to download the comic. A tap looks up the note's title in
 * the library pages and checks the shared download delegate. It then opens the stored title, or
 * records the tapped position and page key and asks to download. Later binds use that recorded
 * position to attach a progress subscriber to the one card whose title is downloading, and
 * download callbacks reset it to -1.
 */
package com.mivenix.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.IntentExtra;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.activity.comicreader.ui.PreviewComicReaderActivity;
import com.mivenix.android.delegate.download.comic.AdapterSubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.Note;
import com.mivenix.android.model.page.LibraryPage;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.download.DownloadComicTask;
import com.mivenix.android.ui.controls.LoadingDelegate;
import com.mivenix.android.ui.controls.popup_text_view.PopUpSpanTextView;
import com.mivenix.android.util.TimeUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class NotebookAdapter extends LoadingAdapter<RecyclerView.ViewHolder, Note> {

	private final static String TAG = NotebookAdapter.class.getSimpleName();

	/**
	 * Adapter position of the card whose download was requested here, or -1 when there is none. It
	 * is set before the download dialog and compared in currentlyDownloading.
	 */
	int downloadingPosition = -1;
	private List<LibraryPage> libraryPages;
	private BaseActivityPresenter presenter;
    /**
     * Page key of the note whose download was last requested, kept so callers can read it back.
     */
    private String notebookLastPageKey;
    private LoadingDelegate loadingDelegate;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder() {
        return createNotebookViewHolder();
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindNote((NotebookViewHolder) holder, position);
    }

    /**
     * items is passed to the base adapter and also assigned here. libraryPages is read only when a
     * tap needs the note's LibraryTitle.
     */
    public NotebookAdapter(List<Note> items, List<LibraryPage> libraryPages, BaseActivityPresenter presenter) {
        super(items, R.layout.card_note_layout, R.layout.item_loading, R.layout.item_error);
        this.items = items;
        this.libraryPages = libraryPages;
        this.presenter = presenter;
        loadingDelegate = new LoadingDelegate(this);
    }

    protected NotebookViewHolder createNotebookViewHolder() {
        return new NotebookViewHolder(createItemView());
    }

    /**
     * A recycled holder that last showed a download gets its progress views reset unless this
     * position is the one downloading.
     */
    protected void bindNote(final NotebookViewHolder holder, final int position) {
        final Note item = items.get(position);

        setBaseUi(holder, item);
        // The listener captures this bind's holder and note, so each rebind replaces it.
        holder.imageView.setOnClickListener(v -> onItemClicked(holder, item, v));

        if (currentlyDownloading(item, position)) {
            onFileDownloading(holder);
        } else {
            resetProgressViews(holder);
        }
    }

    /**
     * A note whose title key matches no entry in any loaded library page ignores the tap. While
     * any download is running, the user is asked whether to stop it instead of starting another.
     */
    private void onItemClicked(NotebookViewHolder holder, Note item, View v) {
        final String titleKey = item.getTitleKey();

        final LibraryTitle libraryTitle = getLibraryTitle(item);
        if (libraryTitle == null) {
            return;
        }
        final DownloadComicTask.FileType fileType = libraryTitle.isPreview() ? DownloadComicTask.FileType.PREVIEW : DownloadComicTask.FileType.FULL;
        final String pageKey = item.getPageKey();

        if (ComicDownloadDelegate.getInstance().isDownloading()) {
            showStopDownloadDialog(holder.imageView.getContext());
        } else {
            onNotDownloading(holder, v, titleKey, libraryTitle, fileType, pageKey);
        }
    }

    /**
     * The position and page key are recorded only when the comic is absent, so a download started
     * from the dialog knows which card to refresh.
     */
    private void onNotDownloading(NotebookViewHolder holder, View v, String titleKey, LibraryTitle libraryTitle, DownloadComicTask.FileType fileType, String pageKey) {
        Context context = v.getContext();
        String comicDirPath = IOUtils.getComicDirPath(fileType, context);
        if (IOUtils.isFileDownloaded(comicDirPath, titleKey)) {
            openTitle(v, titleKey, libraryTitle, pageKey);
        } else {
            downloadingPosition = holder.getAdapterPosition();
            notebookLastPageKey = pageKey;
            showFileNotFoundDialog(holder.firstLangText.getContext(), titleKey, fileType);
        }
    }

    /**
     * When the dialog's listener runs, a Wi-Fi connection starts the download at once. On other
     * connections, the lambda handed to checkWifiAndAskDetailed starts it when that method calls
     * it.
     */
    private void showFileNotFoundDialog(Context context, String titleKey, DownloadComicTask.FileType fileType) {
        BaseActivity.showAskDialog(
                context,
                R.string.file_not_found,
                R.string.download_title_question,
                R.string.download,
                R.string.cancel,
                (dialog, which) -> {
					if (BaseActivity.checkWifiAndAskDetailed(context, mobileNetworkResponse -> {
						startDownload(context, titleKey, fileType);
						return false;
					}) == DeviceController.ConnectionStatus.WI_FI) {
						startDownload(context, titleKey, fileType);
					}
				}
		);
    }

    /**
     * Requests download info for the title, tagged as a notebook download. It then refreshes the
     * recorded card, so its next bind goes through currentlyDownloading again.
     */
    void startDownload(Context context, String titleKey, DownloadComicTask.FileType fileType) {
        final ComicDownloadDelegate.DownloadType downloadType = ComicDownloadDelegate.DownloadType.NOTEBOOK;
        ComicDownloadDelegate.getInstance().getTitleDownloadInfo(context, titleKey, fileType, downloadType);
        notifyItemChanged(downloadingPosition);
    }

    /**
     * Reads the stored title as encrypted first; any read, parse or cipher failure falls back to
     * the unencrypted reader, and the reader is told which one worked. If both fail, only a file
     * error toast is shown.
     */
    private void openTitle(View v, String titleKey, LibraryTitle libraryTitle, String pageKey) {
        final ComicFetcher comicFetcher = new ComicFetcher(v.getContext(), libraryTitle.getTitleKey(), libraryTitle.isPreview());
        try {
            comicFetcher.readTitleStorage();
            onFileExists(v.getContext(), titleKey, pageKey, libraryTitle.isPreview(), true);
        } catch (IOException | JSONException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e1) {
            try {
                comicFetcher.readTitleStorageUnencrypted();
                onFileExists(v.getContext(), titleKey, pageKey, libraryTitle.isPreview(), false);
            } catch (IOException | JSONException e) {
                presenter.showToast(R.string.file_error);
            }
        }
    }

    /**
     * All three extras are strings, so is_encrypted arrives as true or false in text form. Preview
     * titles open the preview reader and all others the full reader, with the same extras.
     */
    public void onFileExists(Context context, String titleKey, String pageKey, boolean isPreview, boolean isEncrypted) {
        final List<IntentExtra> extras = new ArrayList<>(3);

        Intent startReaderIntent;
        extras.add(new IntentExtra("title_key", titleKey));
        extras.add(new IntentExtra("page_key", pageKey));
        extras.add(new IntentExtra("is_encrypted", String.valueOf(isEncrypted)));
        final int size = extras.size();

        if (isPreview) {
            startReaderIntent = new Intent(context, PreviewComicReaderActivity.class);
            for (int i = 0; i < size; i++) {
                IntentExtra intentExtra = extras.get(i);
                startReaderIntent.putExtra(intentExtra.getKey(), intentExtra.getValue());
            }
        } else {
            startReaderIntent = new Intent(context, FullComicReaderActivity.class);
            for (int i = 0; i < size; i++) {
                IntentExtra intentExtra = extras.get(i);
                startReaderIntent.putExtra(intentExtra.getKey(), intentExtra.getValue());
            }
        }
        context.startActivity(startReaderIntent);
    }

    /**
     * Subscribes a listener tied to this holder; stopping or finishing the download clears
     * downloadingPosition and resets the progress views.
     */
    private void onFileDownloading(NotebookViewHolder holder) {
        ComicDownloadDelegate.getInstance().subscribe(new AdapterSubscriber() {

            @Override
            public void onDownloadingStopped() {
                downloadingPosition = -1;
                resetProgressViews(holder);
            }

            @Override
            public void onProgressChanged(int progress, Long remainingTime) {
                updateProgress(progress, remainingTime, holder);
            }

            @Override
            public void onFileDownloaded() {
                downloadingPosition = -1;
                resetProgressViews(holder);
            }
        });
        // Each view is made visible only if it is INVISIBLE, so a view set to GONE stays hidden.
        if (holder.timeRemainingView.getVisibility() == View.INVISIBLE)
            holder.timeRemainingView.setVisibility(View.VISIBLE);
        if (holder.progressWrapperView.getVisibility() == View.INVISIBLE)
            holder.progressWrapperView.setVisibility(View.VISIBLE);
        if (holder.progressBar.getVisibility() == View.INVISIBLE)
            holder.progressBar.setVisibility(View.VISIBLE);
        // Paints the delegate's current progress at once, so a rebound card does not wait for the
        // next progress callback.
        updateProgress(ComicDownloadDelegate.getInstance().getProgress(), ComicDownloadDelegate.getInstance().getRemainingTime(), holder);
    }

    /**
     * Returns a card to its idle look: the wrapper and time are hidden, the bar is at 0 and the
     * label shows 0%. The bar's own visibility is left as it is.
     */
    static void resetProgressViews(NotebookViewHolder holder) {
        holder.progressWrapperView.setVisibility(View.INVISIBLE);
        holder.timeRemainingView.setVisibility(View.INVISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressTextView.setText(String.valueOf(0).concat("%"));
    }

    /**
     * At 100 the bar hides and the label switches to the unzipping text. Below that the label
     * shows the percentage, so 42 gives 42%. The remaining time is formatted with the context of a
     * text view in the card.
     */
    void updateProgress(int progress, long remainingTime, NotebookViewHolder holder) {
        holder.progressBar.setProgress(progress);
        if (progress == 100) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressTextView.setText(presenter.getString(R.string.unzipping_dots));
        } else {
            holder.progressTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));
        }
        holder.timeRemainingView.setText(TimeUtils.getRemainingTimeFormatted(holder.firstLangText.getContext(), remainingTime));
    }

	/**
	 * Three conditions must all hold: the delegate's key is this note's title, the delegate
	 * reports a notebook download, and this is the position recorded at tap time. Another card
	 * showing the same title therefore gets no progress.
	 */
	private boolean currentlyDownloading(Note item, int position) {
		final ComicDownloadDelegate delegate = ComicDownloadDelegate.getInstance();
		return item.getTitleKey().equals(delegate.getKey()) &&
                delegate.isDownloadFromNotebook() &&
				position == downloadingPosition;
	}

	/**
	 * The issue label is the issue_number string with the issue value appended directly. The two
	 * text views get the note's texts with the language codes in opposite order: the first gets
	 * lang1 then lang2, the second lang2 then lang1.
	 */
	private void setBaseUi(NotebookViewHolder holder, Note item) {
		holder.imageView.loadWithAuthToken(item.getPicUrl(), R.drawable.no_image_square_360dp, true);
		holder.titleTextView.setText(item.getTitle());
		PopUpSpanTextView textViewPair1 = holder.firstLangText;
		holder.issueTextView.setText(textViewPair1.getContext().getString(R.string.issue_number).concat(item.getIssue()));

        final String txt1 = item.getTxt1();
        final String txt2 = item.getTxt2();

        textViewPair1.init(item.getBubbleKey(), txt1, item.getLang1(), item.getLang2());
        holder.secondLangText.init(item.getBubbleKey(), txt2, item.getLang2(), item.getLang1());
    }

    @Override
    protected LoadingDelegate getLoadingDelegate() {
        return loadingDelegate;
    }

    private void showStopDownloadDialog(Context context) {
        ComicDownloadDelegate.getInstance().showDialogAskStopDownload(context, R.string.stop_downloading_question);
    }

    /**
     * Ids equal positions, so an item's id changes when items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // The first match within a page wins; a match in a later page replaces an earlier one.
    private LibraryTitle getLibraryTitle(Note item) {
        LibraryTitle libraryTitle = null;
        for (LibraryPage libraryPage : libraryPages) {
            for (LibraryTitle title : libraryPage.getData()) {
                if (title.getTitleKey().equals(item.getTitleKey())) {
                    libraryTitle = title;
                    break;
                }
            }
        }
        return libraryTitle;
    }

    /**
     * Null until a tap first finds a comic missing.
     */
    public String getNotebookLastPageKey() {
        return notebookLastPageKey;
    }

    /**
     * Holds a note card's views. ButterKnife.bind fills the fields annotated here, and the image
     * and progress views the adapter also uses are reached through the BaseNoteLzGramHolder type.
     */
    public static class NotebookViewHolder extends BaseNoteLzGramHolder {

		@BindView(R.id.first_lang_text) PopUpSpanTextView firstLangText;
        @BindView(R.id.second_lang_text) PopUpSpanTextView secondLangText;
        @BindView(R.id.title_text_view) TextView titleTextView;
        @BindView(R.id.issue_text_view) TextView issueTextView;
        @BindView(R.id.time_remaining_view) public TextView timeRemainingView;

		NotebookViewHolder(View itemLayoutView) {
			super(itemLayoutView);
            ButterKnife.bind(this, itemLayoutView);
        }

	}

}
