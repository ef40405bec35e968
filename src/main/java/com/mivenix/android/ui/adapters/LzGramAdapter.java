/*
 * Lists LZGram videos in a RecyclerView on top of LoadingAdapter, which supplies the loading and
 * error rows. Binding a card loads its thumbnail and wires three actions. Tapping the card plays
 * the local .mp4 or starts a download after the Wi-Fi check and storage permission. Share sends
 * the local file, and delete asks for confirmation, calls the delete API, then removes the item,
 * the cached list request and the local file. Download progress comes from the singleton
 * LzGramDownloadDelegate, and only the card whose key equals the delegate's current key subscribes
 * to it.
 */
package com.mivenix.android.ui.adapters;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.DeviceController;
import com.mivenix.android.PermissionManager;
import com.mivenix.android.R;
import com.mivenix.android.SharingHelper;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.IntentExtra;
import com.mivenix.android.activity.VideoActivity;
import com.mivenix.android.delegate.download.comic.AdapterSubscriber;
import com.mivenix.android.delegate.download.lzgram.LzGramDownloadDelegate;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.LZGram;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.page.LibraryPage;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.DeleteLzGramRequest;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.ui.controls.LoadingDelegate;
import com.mivenix.android.ui.fragments.LzGramsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LzGramAdapter extends LoadingAdapter<RecyclerView.ViewHolder, LZGram> {
	static final String logTag = LzGramAdapter.class.getSimpleName();

	BaseActivity activity;

	private LoadingDelegate loadingDelegate;

	String downloadDir;

	/**
	 * -1 means no row is downloading; initiateDownload sets it and the download subscriber resets
	 * it when downloading stops.
	 */
	int downloadPosition = -1;

	/**
	 * Told when a successful delete leaves the list empty.
	 */
	LzGramsFragment.LzGramsDeletedListener deletedListener;

	//region LOADING_ADAPTER

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder() {
		return createLzGramViewHolder();
	}

	@Override
	protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
		bindLzGramHolder((LzGramViewHolder) holder, position);
	}

	@Override
	protected LoadingDelegate getLoadingDelegate() {
		return loadingDelegate;
	}


	public LzGramAdapter(BaseActivity activity, List<LZGram> lzGramList, LzGramsFragment.LzGramsDeletedListener deletedListener) {
		super(lzGramList, R.layout.card_lz_gram_layout, R.layout.item_loading, R.layout.item_error);

		// The caller's list itself is kept, so removals and clearItems change that list too.
		this.items = lzGramList;
		this.activity = activity;
		this.deletedListener = deletedListener;

		// Every share, play and delete path builds "<downloadDir>/<key>.mp4" from this directory.
		if (downloadDir == null) {
			downloadDir = IOUtils.getLzGramExternalDir().getAbsolutePath();
		}
		loadingDelegate = new LoadingDelegate(this);
	}

	//endregion

	//region LzGram HOLDER
	protected LzGramViewHolder createLzGramViewHolder() {
		return new LzGramViewHolder(createItemView());
	}

	protected void bindLzGramHolder(LzGramViewHolder holder, int position) {
		setupViewHolderByLzGram(holder);
	}

	private void setupViewHolderByLzGram(final LzGramViewHolder holder) {
		// The item is found by the holder's current adapter position; the position passed to
		// bindHolder is not used.
		final LZGram lzGram = items.get(holder.getAdapterPosition());
		// Resolved by scanning the activity's library; an empty string when no title matches.
		String comicTitle = getComicTitle(lzGram.getTitleKey());

		holder.imageView.loadWithAuthToken(lzGram.getThumbUrl(), R.drawable.no_image_square_360dp, true);

		holder.deleteButton.setText(R.string.delete);
		holder.shareButton.setText(R.string.share);
		// Listeners are replaced on each bind, so a recycled holder acts on the item it now shows;
		// the lambdas capture this bind's lzGram and comicTitle.
		holder.parentView.setOnClickListener(v -> onParentViewClicked(holder, lzGram, comicTitle));
		holder.shareButton.setOnClickListener(v -> onShareButtonClicked(lzGram, v));
		holder.deleteButton.setOnClickListener(view -> {
			showAskDialog(R.string.delete_lz_gram, R.string.delete_lz_gram_question,
				(dialog, which) -> deleteLzGram(holder));
		});

		// Only the row being downloaded shows progress; the others are reset so a recycled holder
		// does not keep another row's progress.
		if (currentlyDownloading(holder)) {
			onFileDownloading(holder);
		} else {
			resetProgressViews(holder);
		}
	}

	/**
	 * INVISIBLE keeps the progress area's space, so the card layout does not shift between idle
	 * and downloading.
	 */
	static void resetProgressViews(LzGramViewHolder holder) {
		holder.progressWrapperView.setVisibility(View.INVISIBLE);
		holder.playPauseButton.setVisibility(View.VISIBLE);
		holder.progressTextView.setText("");
	}

	private void onFileDownloading(final LzGramViewHolder holder) {
		// A new subscriber bound to this holder is registered on every bind of the downloading
		// row. onFileDownloaded is left empty because a progress of 100 already restores the views
		// in updateProgress.
		LzGramDownloadDelegate.getInstance().subscribe(new AdapterSubscriber() {
			@Override
			public void onDownloadingStopped() {
				downloadPosition = -1;
				resetProgressViews(holder);
			}

			@Override
			public void onFileDownloaded() {

			}

			@Override
			public void onProgressChanged(int progress, Long length) {
				updateProgress(progress, holder);
			}
		});
		if (holder.progressWrapperView.getVisibility() == View.INVISIBLE) {
			holder.progressWrapperView.setVisibility(View.VISIBLE);
		}

		if (holder.playPauseButton.getVisibility() == View.VISIBLE) {
			holder.playPauseButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the bar and a locale-formatted text such as "42%". At exactly 100 the text shows
	 * "100%", and 300 ms later the play button returns and the progress area hides. The Handler
	 * posts to the calling thread's Looper.
	 */
	static void updateProgress(int progress, LzGramViewHolder holder) {
		holder.progressBar.setProgress(progress);

		if (progress == 100) {
			holder.progressTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(this);
					holder.playPauseButton.setVisibility(View.VISIBLE);
					holder.progressWrapperView.setVisibility(View.INVISIBLE);
				}
			}, 300);
		} else {
			holder.progressTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));
		}
	}

	private boolean currentlyDownloading(LzGramViewHolder holder) {
		boolean current;
		LZGram lzGram = items.get(holder.getAdapterPosition());
		String currentKey = LzGramDownloadDelegate.getInstance().getKey();
		// When nothing is downloading, currentKey may be null, and equals then returns false.
		current = lzGram.getKey().equals(currentKey);

		return current;
	}

	private void onShareButtonClicked(LZGram lzGram, View view) {
		// The button is disabled while the share is prepared and re-enabled on both branches.
		view.setClickable(false);
		// For key abc this is <downloadDir>/abc.mp4, the same name the play and delete paths use.
		String filePath = downloadDir + "/" + lzGram.getKey() + ".mp4";
		File file = new File(filePath);
		if (!file.exists()) {
			view.setClickable(true);
			activity.showToast(R.string.lz_gram_not_downloaded_sharing);
		} else {
			new SharingHelper.Builder()
				.with(activity)
				.file(file)
				.fileType(SharingHelper.FileShareType.LZGRAM)
				.share();
			view.setClickable(true);
		}
	}

	private void onParentViewClicked(LzGramViewHolder holder, LZGram lzGram, String comicTitle) {
		LzGramDownloadDelegate lzGramDownloadDelegate = LzGramDownloadDelegate.getInstance();
		// While any download runs, tapping any card only offers to stop it, so only one download
		// runs at a time.
		if (lzGramDownloadDelegate.isDownloading()) {
			lzGramDownloadDelegate.showDialogAskStopDownload(holder.deleteButton.getContext(),
				R.string.stop_downloading_question);
		} else {

			String lzGramKey = lzGram.getKey();
			if (IOUtils.checkFileExists(lzGramKey +
				".mp4", downloadDir)) {
				String videoPath = downloadDir + "/" + lzGramKey + ".mp4";
				playLzGramVideo(videoPath, comicTitle);
			} else {
				checkWifiDownload(lzGram, comicTitle, holder.getAdapterPosition());
			}
		}
	}

	private void checkWifiDownload(LZGram lzGram, String comicTitle, int position) {
		// The callback starts the download when the activity invokes it, and its false result goes
		// back to the activity. On Wi-Fi the download also starts directly below.
		DeviceController.ConnectionStatus connectionStatus =
			activity.checkWifiAndAskDetailed(message -> {
				initiateDownload(lzGram, comicTitle, position);
				return false;
			});
		if (connectionStatus == DeviceController.ConnectionStatus.WI_FI) {
			initiateDownload(lzGram, comicTitle, position);
		}
	}

	public void initiateDownload(LZGram lzGram, String comicTitle, int position) {
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// When askForPermission returns false nothing starts here, and the tap must be repeated.
		if (PermissionManager.askForPermission(activity, permission)) {
			downloadPosition = position;
			LzGramDownloadDelegate.getInstance().downloadLzGram(activity, lzGram, comicTitle);
			// Rebinding this row lets setupViewHolderByLzGram see the matching key and subscribe
			// to progress.
			notifyItemChanged(downloadPosition);
		}
	}

	public void playLzGramVideo(String videoPath, String comicTitle) {
		if (!activity.isPaused()) {
			if (videoPath.isEmpty())
				activity.showToast(R.string.no_video_file_found);

			// The path and title are passed to VideoActivity as extras named videoPath and title.
			List<IntentExtra> extras = new ArrayList<>(2);
			extras.add(new IntentExtra("videoPath", videoPath));
			extras.add(new IntentExtra("title", comicTitle));

			activity.startActivityWithExtras(VideoActivity.class, extras);
		}
	}

	private String getComicTitle(String titleKey) {
		// A linear scan over every page; the first title with an equal key wins.
		for (LibraryPage page : activity.getLibrary()) {
			for (LibraryTitle libraryTitle : page.getData()) {
				if (libraryTitle.getTitleKey().equals(titleKey)) {
					return libraryTitle.getTitle();
				}
			}
		}
		return "";
	}

	private void showAskDialog(int titleRes, int messageRes, DialogInterface.OnClickListener okListener) {
		activity.showAskDialog(titleRes, messageRes, R.string.yes, R.string.no, okListener);
	}

	void deleteLzGram(LzGramViewHolder holder) {
		// The position is read when the user confirms, not when the card was bound.
		final LZGram lzGram = items.get(holder.getAdapterPosition());
		String lzGramKey = lzGram.getKey();

		final Context context = holder.deleteButton.getContext();

		RetrofitManager.getInstance(context).
			buildDeleteLzGramCall(context, new DeleteLzGramRequest(lzGramKey))
			.enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(activity) {
				@Override
				public void onSuccess(Boolean result) {
					// Each callback checks isFinishing before touching the UI, so no toasts or
					// list changes happen for a closing activity.
					if (!activity.isFinishing()) {
						if (!result)
							activity.showToast(R.string.api_message_error);
						else {
							activity.showToast(R.string.lz_gram_successfully_deleted);

							// Looked up again at response time because the list may have changed
							// while the request was running. A result of -1 skips both the removal
							// and the notification.
							int removedPosition = items.indexOf(lzGram);
							if (removedPosition >= 0) {
								items.remove(removedPosition);
							}

							// Drops the cached list response so a later load does not return the
							// deleted item again.
							CachedUrlsManager.getInstance().removeCachedRequest(
								ApiHelper.GET_LZGRAMS_URL
							);
							String filename = downloadDir + "/" + lzGramKey + ".mp4";
							File lzGramFile = new File(filename);

							// Removing the local file is best effort; a failure is only logged and
							// does not undo the removal.
							if (lzGramFile.exists()) {
								boolean deleted = lzGramFile.delete();
								if (deleted) {
									Log.d(logTag, "LZGramFile.delete() is successful!");
								} else {
									Log.d(logTag, "LZGramFile.delete() error!");
								}
							} else {
								Log.d(logTag, "LZGramFile does not exist!");
							}
							if (removedPosition >= 0) {
								// Notified after the file step but with the index taken before
								// removal, which matches the adapter's new state.
								notifyItemRemoved(removedPosition);
							}

							if(items.isEmpty()) {
								deletedListener.onAllLzGramsDeleted();
							}
						}
					}
				}

				@Override
				public void onApiError(int code) {
					if (!activity.isFinishing()) {
						// The callback passed in handles nothing and returns false.
						activity.handleApiError(code, new EmptyCallback());

						Log.d(logTag, "deleteLzGram onApiError: ");
					}
				}

				@Override
				public void onServerError(int code) {
					if (!activity.isFinishing()) {
						activity.showToast(R.string.api_message_error);

						Log.d(logTag, "deleteLzGram onServerError: ");
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (!activity.isFinishing()) {
						activity.showToast(R.string.api_message_error);

						Log.d(logTag, "deleteLzGram onFailure: ");
					}
				}
			});
	}

	static class LzGramViewHolder extends BaseNoteLzGramHolder {
		@BindView(R.id.parent_view)
		RelativeLayout parentView;

		@BindView(R.id.play_pause_button)
		ImageButton playPauseButton;

		@BindView(R.id.share_button)
		Button shareButton;

		@BindView(R.id.delete_button)
		Button deleteButton;

		LzGramViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * A Handler.Callback for handleApiError that ignores every message.
	 */
	private static class EmptyCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	}

	//endregion

	public void clearItems() {
		// The size is captured before clearing so the range notification covers every removed row;
		// an empty list notifies a range of 0.
		int size = items.size();
		items.clear();
		notifyItemRangeRemoved(0, size);
	}
}
