/*
 * Shows the user's saved notes as a paged, endlessly scrolling list, and opens the comic reader
 * when a download reaches its end here. Once config and the library are ready, the list is built,
 * the first page is requested and the activity subscribes to the shared download delegate.
 * currentPage and totalPages are shared by the scroll listener and fetchNotebook. Each request
 * advances currentPage as soon as it is enqueued, and a failed request moves it back, so the
 * listener stops asking once currentPage reaches totalPages. On destroy the delegate is released
 * unless its download belongs to the library.
 */
package com.mivenix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.activity.comicreader.ui.PreviewComicReaderActivity;
import com.mivenix.android.delegate.download.comic.ComicActivitySubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.page.NotesPage;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetNotebookRequest;
import com.mivenix.android.ui.adapters.NotebookAdapter;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;
import com.mivenix.android.ui.controls.popup_text_view.TextLineUtils;

import java.util.ArrayList;
import java.util.List;

public class NotebookActivity extends BaseActivity implements ComicActivitySubscriber {
    static final String logTag = NotebookActivity.class.getSimpleName();
    EndlessRecyclerViewScrollListener scrollListener;
    NotebookAdapter notebookAdapter;
    /**
     * Index of the next page to request; it is bumped when a request is enqueued, not when the
     * response arrives.
     */
    int currentPage = 0;
    /**
     * Starts at 1, so paging stops after the first page unless a response reports more than one
     * page.
     */
    int totalPages = 1;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;

    @BindView(R.id.empty_notes_layout)
    LinearLayout emptyNotesLayout;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook);
        unbinder = ButterKnife.bind(this);
        getSupportActionBar().setTitle(R.string.my_notebook);
        fetchConfig(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TextLineUtils.clearTextLineCache();

        ComicDownloadDelegate comicDownloadDelegate = ComicDownloadDelegate.getInstance();
        // The delegate is a singleton shared with the library screen; a library download is left
        // running and subscribed, otherwise this screen stops it and drops both subscribers.
        if (!comicDownloadDelegate.isDownloadFromLibrary()) {
            comicDownloadDelegate.onDestroy();
            comicDownloadDelegate.unsubscribeAdapterSubscriber();
            comicDownloadDelegate.unsubscribeActivitySubscriber();
        }

        unbinder.unbind();
    }

    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        openWiFiSettings();
    }

    @Override
    public void onFetchConfigReady() {
        super.onFetchConfigReady();
        // The adapter needs libraryPages, so the list is only built after the library fetch; setup
        // must come before fetchNotebook and the subscription, because both lead to code that uses
        // notebookAdapter.
        fetchLibrary(msg -> {
            setupRecyclerView();
            fetchNotebook(false);
            subscribeToDownloadManager();
            return false;
        });
    }

    private void subscribeToDownloadManager() {
        ComicDownloadDelegate comicDownloadDelegate = ComicDownloadDelegate.getInstance();
        // While a download is running, the subscription is deferred through a callback, and the
        // isDestroyed check keeps a destroyed activity from being subscribed if the callback fires
        // late.
        if (comicDownloadDelegate.isDownloading()) {
            comicDownloadDelegate.subscribe(() -> {
                if (!isDestroyed()) {
                    comicDownloadDelegate.subscribe(NotebookActivity.this);
                }
            });
        } else
            comicDownloadDelegate.subscribe(NotebookActivity.this);
    }

    private void setupRecyclerView() {
        // Two staggered columns on tablets, one on phones.
        int span = (DeviceController.isTablet(this)) ? 2 : 1;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.supportsPredictiveItemAnimations();
        recyclerView.setLayoutManager(layoutManager);

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads more only when no request is in flight, pages remain and no error row is
                // shown; e.g. after page 0 reports pageCount 3, currentPage is 1, so pages 1 and 2
                // can still be requested.
                if (!notebookAdapter.isLoading() && currentPage != totalPages && !notebookAdapter.isErrorMessageShown()) {
                    notebookAdapter.addLoader(recyclerView);
                    fetchNotebook(true);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        notebookAdapter = new NotebookAdapter(new ArrayList<>(0), libraryPages, NotebookActivity.this);
        notebookAdapter.setHasStableIds(true);
        recyclerView.setAdapter(notebookAdapter);

        //Remove RecyclerView's default animation
        removeRecyclerViewAnimations();
    }

    /**
     * Only a SimpleItemAnimator can disable change animations, so updated items redraw in place;
     * other animators are left as they are.
     */
    private void removeRecyclerViewAnimations() {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }

    void fetchNotebook(final boolean withLoader) {
        Log.d(logTag, "fetchNotebook: ");
        // The request carries currentPage as it is now; the increment after enqueue means a second
        // call made before this response asks for the following page.
        RetrofitManager.getInstance(this).buildGetNotebookCall(this, new GetNotebookRequest(currentPage))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<NotesPage>, NotesPage>(this) {
                    @Override
                    public void onSuccess(NotesPage notesPage) {
                        // Responses that arrive while the activity is finishing are dropped.
                        if (!isFinishing()) {
                            showNotebookPage(notesPage, withLoader);
                        }
                    }

                    @Override
                    public void onApiError(int errorCode) {
                        onNotebookFetchFailed(withLoader);
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        onNotebookFetchFailed(withLoader);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onNotebookFetchFailed(withLoader);
                    }
                });

        currentPage++;
    }

    void onNotebookFetchFailed(final boolean withLoader) {
        if (!isFinishing()) {
            // Undoes the increment made in fetchNotebook, so the next scroll asks for the same
            // page again.
            currentPage--;
            // The loader row is removed only if this request added one and no error row has
            // replaced it.
            if (withLoader && !notebookAdapter.isErrorMessageShown()) {
                notebookAdapter.removeLoader(scrollListener, false);
            }
            // With nothing loaded at all, the no-internet layout replaces the list instead of
            // leaving a blank screen.
            if (notebookAdapter.items.isEmpty()) {
                swapViewVisibility(recyclerView, noInternetLayout);
            }
        }
    }

    void showNotebookPage(NotesPage page, final boolean withLoader) {
        int pageCount = page.getPageCount();
        // A pageCount of 0 or 1 leaves totalPages as it was, 1 at the start.
        if (pageCount > 1) {
            totalPages = pageCount;
        }

        if (withLoader) {
            notebookAdapter.removeLoaderSimple(scrollListener);
        }

        notebookAdapter.addItems(page.getData());
        notebookAdapter.onSuccessfulFetch();

        // If the list is still empty after adding, the empty-notes layout is shown; otherwise the
        // whole list is refreshed.
        if (notebookAdapter.items.isEmpty()) {
            swapViewVisibility(recyclerView, emptyNotesLayout);
        } else {
            notebookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        ComicDownloadDelegate comicDownloadDelegate = ComicDownloadDelegate.getInstance();
        // Asks for confirmation only when a download started from this screen is running;
        // confirming finishes the activity.
        if (comicDownloadDelegate.isDownloading() && !comicDownloadDelegate.isDownloadFromLibrary()) {
            comicDownloadDelegate.showDialogAskStopDownload(this, R.string.stop_downloading_question, (msg) -> {
                finish();
                return false;
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPrepareGetDownloadInfo(boolean isPreview) {

    }

    @Override
    public void onDownloadError(int errorCode, String errorMessage) {
        showInfoDialog(errorCode, errorMessage);
    }

    @Override
    public void onFileError(boolean isPreview) {
        showToast(R.string.file_error);
    }

    @Override
    public void onPreDownload(boolean isPreview) {

    }

    @Override
    public void onPostExecute(String shareId, boolean isPreview) {
        if (!isFinishing()) {
            // A local broadcast tells the library screen to refresh its data before the reader
            // opens.
            notifyLibrary();
            openComicReader(shareId, isPreview);
        }
    }

    private void notifyLibrary() {
        Intent intent = new Intent("library_broadcast_event")
                .putExtra("broadcast_message", "library_notify_dataset_changed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Preview downloads open the preview reader and full downloads the full reader; both get the
     * comic id, an encrypted flag of "true" and the adapter's last notebook page key.
     */
    private void openComicReader(String currentComicId, boolean isPreview) {
        List<IntentExtra> extras = new ArrayList<>(3);
        extras.add(new IntentExtra("title_key", currentComicId));
        extras.add(new IntentExtra("is_encrypted", String.valueOf(true)));
        extras.add(new IntentExtra("page_key", notebookAdapter.getNotebookLastPageKey()));

        if (isPreview)
            startActivityWithExtras(PreviewComicReaderActivity.class, extras);
        else
            startActivityWithExtras(FullComicReaderActivity.class, extras);

    }

}
