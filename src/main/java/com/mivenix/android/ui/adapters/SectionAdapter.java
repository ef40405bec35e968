/*
 * Shows a vertical list of titled sections, each with its own horizontal list of entries that
 * loads further pages from the server as the user scrolls sideways. Binding a row builds a
 * BrowseTitleAdapter over the section's contents and attaches a scroll listener; when the listener
 * asks for more, the section's page index is advanced, a loading placeholder is appended and
 * loadPage sends the request. Success swaps the placeholder for the new entries; failure rolls the
 * page index back, shows an error item and later removes it. One loadingMore flag is shared by all
 * sections, so only one page request runs at a time.
 */
package com.mivenix.android.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.ListSection;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.model.LoadingErrorItem;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetListPageRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.title.BrowseTitleAdapter;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;
import com.mivenix.android.ui.controls.text.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {
    private static final String TAG = SectionAdapter.class.getSimpleName();

    private List<ListSection> sections;
    BaseActivityPresenter presenter;
    private String lang1;
    private String lang2;
    /**
     * Set when any section starts a page request and cleared on success or once the error item is
     * shown; while it is set, every section's load-more calls are ignored.
     */
    boolean loadingMore;
    /**
     * Last requested page index per section position, 0 for each at the start; sized from the
     * section list in the constructor and again in setItems.
     */
    int[] pageIndices;
    /**
     * A listener is stored at its section's position on every bind, and read back by that
     * position when a load finishes or fails.
     */
    List<EndlessRecyclerViewScrollListener> scrollListeners = new ArrayList<>();
    private RetrofitManager retrofitManager;

    /**
     * Both language codes are read once here, so later preference changes reach only adapters
     * built afterwards.
     */
    public SectionAdapter(List<ListSection> sections, Context context,
                           BaseActivityPresenter presenter) {
        this.sections = sections;
        this.presenter = presenter;
        pageIndices = new int[sections.size()];
        lang1 = UserSharedPreferences.readNativeLanguageCode(context);
        lang2 = UserSharedPreferences.readLearningLanguageCode(context);
        retrofitManager = RetrofitManager.getInstance(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_section_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListSection section = sections.get(position);
        List<ListSectionEntry> contents = section.getContents();
        holder.sectionTitle.setText(section.getTitle());
        holder.titlesRecyclerView.setNestedScrollingEnabled(false);
        holder.titlesRecyclerView.setHasFixedSize(false);
        Context context = holder.titlesRecyclerView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.titlesRecyclerView.setLayoutManager(layoutManager);
        BrowseTitleAdapter adapter = new BrowseTitleAdapter(contents, presenter, false);
        holder.titlesRecyclerView.setAdapter(adapter);

        // The listener captures this bind's holder, section, context and adapter; stale callbacks
        // are dropped by checking that the holder still sits at a position holding the same
        // section object.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || sections.get(pos) != section) {
                    return;
                }
                if (!loadingMore) { //uses flag to prevent multiple loading simultaneously
                    // Page indices run from 0 to getPageCnt() - 1; with 3 pages, loading stops
                    // once index 2 has been requested.
                    if (pageIndices[pos] == section.getPageCnt() - 1) {
                        return;
                    }
                    // Appends a loading placeholder as the last item. It is added with its insert
                    // notification, both posted because this runs inside a scroll callback.
                    holder.titlesRecyclerView.post(() -> {
                        adapter.items.add(new ListSectionEntry(LoadingErrorItem.ItemType.LOADING));
                        adapter.notifyItemInserted(adapter.items.size()-1);
                    });
                    // The index is advanced before the request so onLoadFailed can step it back by
                    // one.
                    pageIndices[pos]++;
                    loadPage(context, adapter, contents, section.getKey(), pageIndices[pos], pos);
                    loadingMore = true;
                }
            }
        };
        // Holders are recycled, so the previous bind's listener is detached; otherwise it would
        // keep firing for a section no longer shown in this row.
        if (holder.scrollListener != null) {
            holder.titlesRecyclerView.removeOnScrollListener(holder.scrollListener);
        }
        holder.scrollListener = scrollListener;
        // Pads the list with nulls so set() can place the listener at this position even when rows
        // are bound out of order.
        while (scrollListeners.size() <= position) {
            scrollListeners.add(null);
        }
        scrollListeners.set(position, scrollListener);
        holder.titlesRecyclerView.addOnScrollListener(scrollListener);

        String key = section.getKey();
        // A key such as "browse_level_4" shows the bar with progress 4; any other key hides it.
        // The text left after removing the prefix must be a whole number or valueOf throws.
        if (key.contains("browse_level_")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            int level = Integer.valueOf(key.replace("browse_level_", ""));
            holder.progressBar.setProgress(level);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests page pageIndex of the section identified by key, sending both language codes and
     * the current parental-controls setting; entryPosition is the section's row and picks both its
     * listener and its page index in the callbacks.
     */
    void loadPage(Context context, BrowseTitleAdapter adapter, List<ListSectionEntry> contents,
                  String key, int pageIndex, int entryPosition) {
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(context);
        retrofitManager.buildGetListPageCall(context, new
                GetListPageRequest(lang1, lang2, key, pageIndex, parentalControlsEnabled))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<ListSection>, ListSection>(context) {

            @Override
            public void onSuccess(ListSection body) {
                // Responses arriving after the presenter is finishing are discarded.
                if (!(!presenter.isFinishing())) {
                    return;
                }
                presenter.dismissProgressDialog();
                loadingMore = false;
                // The loading placeholder is the last item; after removing it, its old index
                // equals the new size, which is why that value goes to notifyItemRemoved.
                adapter.items.remove(adapter.items.size()-1);
                adapter.notifyItemRemoved(adapter.items.size());
                // Resetting lets the listener trigger again for the following page.
                scrollListeners.get(entryPosition).resetState();
                contents.addAll(body.getContents());
                // The new entries start at the old size of contents: with 10 entries and 5
                // received, the range is 5 items starting at index 10.
                adapter.notifyItemRangeInserted(contents.size() - body.getContents().size(), body.getContents().size());
            }

            @Override
            public void onApiError(int code) {
                onLoadFailed(entryPosition, adapter);
            }

            @Override
            public void onServerError(int code) {
                onLoadFailed(entryPosition, adapter);
            }

            @Override
            public void onFailure(Throwable t) {
                onLoadFailed(entryPosition, adapter);
            }
        });
    }

    /**
     * Shared by all three failure callbacks: steps the section's page index back so the same page
     * is requested next time, then starts the error display.
     */
    void onLoadFailed(int entryPosition, BrowseTitleAdapter adapter){
        if (!(!presenter.isFinishing())) {
            return;
        }
        presenter.dismissProgressDialog();
        pageIndices[entryPosition]--;
        removeLoader(false, adapter, entryPosition);
    }

    private void removeLoader(boolean endOfList, BrowseTitleAdapter adapter, int pos) {
        // The swap to an error item happens at once for endOfList, otherwise after 2000 ms.
        int delay = endOfList ? 0 : 2000;
        new Handler().postDelayed(() -> {
            // Replaces the loading placeholder with an error item in the same slot, hence a change
            // notification rather than a remove and insert. Clearing loadingMore only here keeps
            // other loads from starting while the error shows.
            adapter.items.remove(adapter.items.size()-1);
            adapter.items.add(new ListSectionEntry(LoadingErrorItem.ItemType.ERROR));
            adapter.notifyItemChanged(adapter.items.size()-1);
            loadingMore = false;
            invalidateErrorView(pos, adapter);
        }, delay);
    }

    private void invalidateErrorView(int pos, BrowseTitleAdapter adapter) {
        // After another 2000 ms the error item is removed and the section's listener reset, so
        // scrolling can request the failed page again.
        new Handler().postDelayed(() -> {
            adapter.items.remove(adapter.items.size()-1);
            adapter.notifyItemRemoved(adapter.items.size());
            scrollListeners.get(pos).resetState();
        }, 2000);
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    /**
     * Refills the existing list instead of swapping the reference, and gives every section a fresh
     * page index of 0.
     */
    public void setItems(List<ListSection> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        pageIndices = new int[sections.size()];
        notifyDataSetChanged();
    }

    /**
     * Fields are filled by ButterKnife.bind through the generated binding class; scrollListener
     * remembers the listener attached in the last bind so it can be removed when the holder is
     * reused.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.section_title)
        FontTextView sectionTitle;
        @BindView(R.id.titles_recycler_view)
        RecyclerView titlesRecyclerView;
        @BindView(R.id.rating_bar)
        ProgressBar progressBar;
        EndlessRecyclerViewScrollListener scrollListener;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
