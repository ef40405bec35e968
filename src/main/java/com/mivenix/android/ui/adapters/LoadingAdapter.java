/*
 * A base RecyclerView adapter whose list mixes content items with loading and error placeholders;
 * each item's isLoading and isError flags pick one of three view types. Subclasses supply content
 * holders through createItemViewHolder and can inflate them with createItemView, which uses the
 * parent remembered from the last onCreateViewHolder call. Loader add and remove calls and the
 * loading flag are forwarded to a LoadingDelegate built around this adapter. When the RecyclerView
 * uses a staggered grid with more than one span, addLoader sets a flag that makes placeholder rows
 * span the full width.
 */
package com.mivenix.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivenix.android.model.LoadingErrorItem;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;
import com.mivenix.android.ui.controls.LoadingDelegate;

import java.util.List;

/**
 * Adapter that handles loading and error views.
 */

public abstract class LoadingAdapter<T extends RecyclerView.ViewHolder, K extends LoadingErrorItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LOADING = 1;
    public static final int VIEW_TYPE_ERROR = 2;

    /**
     * Set on each onCreateViewHolder call, and createItemView depends on it, so createItemView
     * works only during or after such a call.
     */
    private ViewGroup parent;
    private int itemLayoutResource;
    private int loadingLayoutResource;
    private int errorLayoutResource;

    private LoadingDelegate loadingDelegate;

    protected LoadingAdapter(List<K> items, int itemLayoutResource, int loadingLayoutResource, int errorLayoutResource) {
        // The list is stored as given, not copied, so additions made through this adapter change
        // the caller's list too.
        this.items = items;
        this.itemLayoutResource = itemLayoutResource;
        this.loadingLayoutResource = loadingLayoutResource;
        this.errorLayoutResource = errorLayoutResource;
        this.loadingDelegate = new LoadingDelegate(this);
    }

    /**
     * getItemCount treats a null list as empty, but addItems, addLoadingOrErrorItem,
     * getItemViewType and isErrorMessageShown read it directly.
     */
    public List<K> items;
    protected abstract T createItemViewHolder();

    protected abstract void bindHolder(T viewHolder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view;
        RecyclerView.ViewHolder holder = null;
        // Content holders come from the subclass; placeholder rows are inflated from the layouts
        // given to the constructor.
        if (viewType == VIEW_TYPE_ITEM) {
            holder = createItemViewHolder();
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(loadingLayoutResource, parent, false);
            holder = new LoadingViewHolder(view);
        } else if (viewType == VIEW_TYPE_ERROR) {
            view = LayoutInflater.from(parent.getContext()).inflate(errorLayoutResource, parent, false);
            holder = new ErrorViewHolder(view);
        }
        return holder;
    }

    protected LoadingDelegate getLoadingDelegate() {
        return loadingDelegate;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_LOADING) {
            setupLayoutFullSpan(holder);
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The loading row's bar is set to indeterminate on every bind, since it shows no
            // progress value.
            loadingViewHolder.loadingProgressBar.setIndeterminate(true);
        } else if (holder.getItemViewType() == VIEW_TYPE_ERROR) {
            setupLayoutFullSpan(holder);
        } else {
            // An unchecked cast that relies on every VIEW_TYPE_ITEM holder having come from
            // createItemViewHolder.
            bindHolder((T) holder, position);
        }
    }

    public List<K> getItems() {
        return items;
    }

    public void addLoadingOrErrorItem(LoadingErrorItem.ItemType itemType) {
        // Appends a plain LoadingErrorItem through an unchecked cast to K and makes no notify
        // call.
        items.add((K) new LoadingErrorItem(itemType));
    }

    private boolean isFullSpan;

    private void setupLayoutFullSpan(RecyclerView.ViewHolder holder) {
        // Only with more than one staggered span does the row get fresh full-span layout params,
        // which replace those of the inflated view.
        if (isFullSpan) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    public void addItems(List<K> items) {
        int sizeBefore = this.items.size();
        this.items.addAll(items);
        // The insert notice starts at the old size; for example, 10 items plus 5 new ones gives
        // notifyItemRangeInserted(10, 5).
        notifyItemRangeInserted(sizeBefore, items.size());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Content items are LoadingErrorItem instances too, with both flags false. If both flags
        // are set, loading wins over error.
        LoadingErrorItem object = items.get(position);
        if (object.isLoading()) {
            return VIEW_TYPE_LOADING;
        } else if (object.isError()) {
            return VIEW_TYPE_ERROR;
        }
        return VIEW_TYPE_ITEM;
    }

    protected View createItemView() {
        return LayoutInflater.from(parent.getContext()).inflate(itemLayoutResource, parent, false);
    }

    public boolean isErrorMessageShown() {
        // Checks only the last item, because placeholders are appended at the end; on an empty
        // list it throws IndexOutOfBoundsException.
        return items.get(items.size() - 1).isError();
    }

    public void onSuccessfulFetch() {
        // Only clears the delegate's loading flag; results are added separately through addItems.
        getLoadingDelegate().setLoading(false);
    }

    public void addLoader(RecyclerView recyclerView) {
        getLoadingDelegate().addLoader(recyclerView);
        // isFullSpan is only ever set to true here and never reset.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager && ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() > 1) {
            isFullSpan = true;
        }
    }

    public void removeLoaderSimple(EndlessRecyclerViewScrollListener scrollListener) {
        getLoadingDelegate().removeLoaderSimple(scrollListener);
    }

    public boolean isLoading() {
        return getLoadingDelegate().isLoading();
    }

    public void removeLoader(EndlessRecyclerViewScrollListener loadMoreListener, boolean showErrorMessage) {
        // The arguments reach the delegate in the opposite order from this method's parameters.
        getLoadingDelegate().removeLoader(showErrorMessage, loadMoreListener);
    }
}
