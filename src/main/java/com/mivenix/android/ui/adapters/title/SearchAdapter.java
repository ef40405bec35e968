/*
 * Shows search results as cards and routes a tap by entry type, reusing the title holder of
 * BaseTitleAdapter with the responsive card layout. Each bind sets the title text, loads the
 * thumbnail or a placeholder, picks ribbons by entry type and installs a click listener. The
 * listener opens the title, bundle or creator screen with the entry's key; other types do nothing.
 */
package com.mivenix.android.ui.adapters.title;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.CreatorBioActivity;
import com.mivenix.android.activity.bundle.BundleActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.model.ListEntryType;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.model.base.BaseEntitlement;
import com.mivenix.android.ui.adapters.LoadingAdapter;

import java.util.List;

public class SearchAdapter extends LoadingAdapter<RecyclerView.ViewHolder, ListSectionEntry> {
    BaseActivityPresenter presenter;

    public SearchAdapter(List<ListSectionEntry> list, BaseActivityPresenter presenter) {
        super(list, R.layout.card_title_layout_responsive, R.layout.item_loading,
                R.layout.item_error);
        this.items = list;
        this.presenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder() {
        return createTitleViewHolder();
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        // After the cast the argument's static type is TitleViewHolder, so Java resolves this call
        // to the overload below rather than to this method.
        bindHolder((BaseTitleAdapter.TitleViewHolder) holder, position);
    }

    protected BaseTitleAdapter.TitleViewHolder createTitleViewHolder() {
        View v = createItemView();
        return new BaseTitleAdapter.TitleViewHolder(v);
    }

    public void bindHolder(final BaseTitleAdapter.TitleViewHolder holder, final int position) {
        final BaseEntitlement item = items.get(position);
        holder.titleTextView.setText(item.getTitle());
        // The listener captures the entry of this bind, so a tap always acts on the entry last
        // bound to the holder.
        holder.parentView.setOnClickListener(view -> onItemClicked(item));

        String thumbURL = item.getThumbURL();
        // An empty thumbnail URL shows the creator placeholder drawable instead of a CDN load.
        if (thumbURL.isEmpty()) {
            holder.thumbImageView.setImageDrawable(ContextCompat
                    .getDrawable(holder.thumbImageView.getContext(), R.drawable.creator_empty));
        } else {
            holder.thumbImageView
                    .loadWithCdnUrl(thumbURL, item.getThumbCdn(), true);
        }

        // Ribbons are hidden with GONE, so hidden ones take no space. Authors hide all ribbons and
        // the price, bundles show only the bundle ribbon, and every other type shows the new and
        // coming-soon ribbons independently, so both can appear together.
        ListEntryType type = item.getType();
        if (type == ListEntryType.AUTHOR) {
            setupViewsForCreator(holder);
        } else if (type == ListEntryType.BUNDLE) {
            holder.bundleRibbonTextView.setVisibility(View.VISIBLE);
            holder.newRibbonTextView.setVisibility(View.GONE);
            holder.comingSoonRibbonTextView.setVisibility(View.GONE);
        } else {
            setupNewComingSoon(item, holder);
        }
    }

    private static void setupViewsForCreator(BaseTitleAdapter.TitleViewHolder holder) {
        holder.bundleRibbonTextView.setVisibility(View.GONE);
        holder.newRibbonTextView.setVisibility(View.GONE);
        holder.comingSoonRibbonTextView.setVisibility(View.GONE);
        holder.priceView.setVisibility(View.GONE);
    }

    /**
     * The bundle ribbon is always hidden here; each of the two other ribbons follows its own flag.
     */
    private static void setupNewComingSoon(BaseEntitlement item, BaseTitleAdapter.TitleViewHolder holder) {
        holder.bundleRibbonTextView.setVisibility(View.GONE);
        if (item.isNew()) {
            holder.newRibbonTextView.setVisibility(View.VISIBLE);
        } else {
            holder.newRibbonTextView.setVisibility(View.GONE);
        }
        if (item.isComingSoon()) {
            holder.comingSoonRibbonTextView.setVisibility(View.VISIBLE);
        } else {
            holder.comingSoonRibbonTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Titles and authors pass the key under the extra "key" and bundles under "bundle_key"; any
     * other type falls to the default branch and starts nothing.
     */
    private void onItemClicked(BaseEntitlement item) {
        ListEntryType type = item.getType();
        String key = item.getKey();

        switch (type) {
            case TITLE:
                presenter.startActivityWithExtraNewTask(TitleActivity.class,
                        "key", key);
                break;

            case BUNDLE:
                presenter.startActivityWithExtraNewTask(BundleActivity.class,
                        "bundle_key", key);
                break;

            case AUTHOR:
                presenter.startActivityWithExtraNewTask(CreatorBioActivity.class,
                        "key", key);
                break;

            default:
                break;
        }
    }
}
