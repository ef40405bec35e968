package com.mivenix.android.ui.controls;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.mivenix.android.model.LoadingErrorItem;
import com.mivenix.android.ui.adapters.LoadingAdapter;

/**
 * Keeps a LoadingAdapter's paging state: the loading row at the end of the list while a page is
 * fetched, and the error row that replaces it when the fetch fails.
 */
public class LoadingDelegate {
    /**
     * How long an error row stays before it is removed and scrolling may retry.
     */
    private static final long ERROR_ROW_DURATION = 2000;

    private final LoadingAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;

    public LoadingDelegate(LoadingAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Appends the loading row. The row is added and its insert notified on a post, together,
     * because this runs inside a scroll callback.
     */
    public void addLoader(RecyclerView recyclerView) {
        loading = true;
        recyclerView.post(() -> {
            adapter.addLoadingOrErrorItem(LoadingErrorItem.ItemType.LOADING);
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        });
    }

    /**
     * Removes the loading row after a page arrived and re-arms the listener. Loading ends with
     * the adapter's onSuccessfulFetch.
     */
    public void removeLoaderSimple(EndlessRecyclerViewScrollListener scrollListener) {
        int position = getLoaderPosition();
        if (position >= 0) {
            removeRow(position);
        }
        resetState(scrollListener);
    }

    /**
     * After a failed page the loading row becomes an error row. With showErrorMessage false the
     * error row is removed after 2 s, then loading ends and the listener is re-armed, so scrolling
     * asks for the page again. With true the error row stays.
     */
    public void removeLoader(boolean showErrorMessage, final EndlessRecyclerViewScrollListener scrollListener) {
        int position = getLoaderPosition();
        if (position < 0) {
            loading = false;
            return;
        }
        final LoadingErrorItem errorItem = new LoadingErrorItem(LoadingErrorItem.ItemType.ERROR);
        adapter.items.set(position, errorItem);
        adapter.notifyItemChanged(position);
        if (showErrorMessage) {
            loading = false;
            return;
        }
        handler.postDelayed(() -> {
            // Looked up again, since the list may have changed during the delay.
            int errorPosition = adapter.items.indexOf(errorItem);
            if (errorPosition >= 0) {
                removeRow(errorPosition);
            }
            loading = false;
            resetState(scrollListener);
        }, ERROR_ROW_DURATION);
    }

    /**
     * The loading row is always the last one; -1 when there is none.
     */
    private int getLoaderPosition() {
        int last = adapter.getItemCount() - 1;
        return last >= 0 && ((LoadingErrorItem) adapter.items.get(last)).isLoading() ? last : -1;
    }

    private void removeRow(int position) {
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
    }

    /**
     * PurchasesActivity pages from its scroll view and passes no listener.
     */
    private static void resetState(EndlessRecyclerViewScrollListener scrollListener) {
        if (scrollListener != null) {
            scrollListener.resetState();
        }
    }
}
