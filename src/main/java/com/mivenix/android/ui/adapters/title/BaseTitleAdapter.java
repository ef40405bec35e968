/*
 * Shows entitlement titles as cards in a list built on LoadingAdapter, which also receives the
 * loading and error row layouts. The constructor picks the normal or responsive card layout and
 * takes the billing and default price maps from CurrencyUtil. Binding a row loads the thumbnail
 * and title, shows a price or hides it, and sets the bundle, new and coming-soon ribbons.
 * Subclasses reuse the shared presenter and override the TitleViewHolder form of bindHolder to add
 * behaviour after the base binding.
 */
package com.mivenix.android.ui.adapters.title;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.model.ListEntryType;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.model.LoadingErrorItem;
import com.mivenix.android.model.base.BaseEntitlement;
import com.mivenix.android.ui.adapters.LoadingAdapter;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.controls.text.RibbonTextView;
import com.mivenix.android.util.CurrencyUtil;

import java.util.HashMap;
import java.util.List;

/**
 * T must be both a LoadingErrorItem, for the loading and error rows, and a BaseEntitlement, for
 * the title data read during binding.
 */
class BaseTitleAdapter<T extends LoadingErrorItem & BaseEntitlement> extends LoadingAdapter<RecyclerView.ViewHolder, T> {
    BaseActivityPresenter presenter;
    private HashMap<String, String> products;
    private HashMap<String, String> defaultProducts;

    BaseTitleAdapter(List<T> items, BaseActivityPresenter presenter, boolean responsive) {
        super(items, getItemLayoutResource(responsive), R.layout.item_loading_title, R.layout.item_error_title);
        this.items = items;
        this.presenter = presenter;
        // Both price maps are read once here; the adapter does not ask CurrencyUtil for them
        // again.
        CurrencyUtil currencyUtil = CurrencyUtil.getInstance();
        products = currencyUtil.getAppBillingProducts();
        defaultProducts = currencyUtil.getDefaultProducts();
    }

    /**
     * A responsive value of true selects card_title_layout_responsive; false selects
     * card_title_layout.
     */
    private static int getItemLayoutResource(boolean responsive) {
        return responsive
                ? R.layout.card_title_layout_responsive
                : R.layout.card_title_layout;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder() {
        return createTitleViewHolder();
    }

    protected TitleViewHolder createTitleViewHolder() {
        return new TitleViewHolder(createItemView());
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder here builds only TitleViewHolder instances;
        // routing through the typed overload lets subclasses override that one.
        bindHolder((TitleViewHolder) holder, position);
    }

    protected void bindHolder(TitleViewHolder holder, int position) {
        BaseEntitlement title = items.get(position);

        holder.thumbImageView.loadWithCdnUrl(title.getThumbURL(), title.getThumbCdn(), true);
        holder.titleTextView.setText(title.getTitle());

        // A title with no type gets no price line at all.
        if (title.getType() != null) {
            setupPrice(title, holder);
        } else {
            holder.priceView.setVisibility(View.GONE);
        }

        // Every ribbon's visibility is set on each bind, so a recycled card never keeps a ribbon
        // from its earlier item; bundles show only the bundle ribbon.
        if (title.getType() == ListEntryType.BUNDLE) {
            holder.bundleRibbonTextView.setVisibility(View.VISIBLE);
            holder.newRibbonTextView.setVisibility(View.GONE);
            holder.comingSoonRibbonTextView.setVisibility(View.GONE);
        } else {
            setupNewComingSoon(title, holder);
        }
    }

    private void setupPrice(BaseEntitlement title, TitleViewHolder holder) {
        holder.priceView.setVisibility(View.VISIBLE);
        // The billing map is used whenever it holds any entries; only a null or empty billing map
        // falls back to the default prices, both keyed by the entry's product id.
        if (products != null && !products.isEmpty()) {
            String productId = ((ListSectionEntry) title).getProductId();
            holder.priceView.setText(products.get(productId));
        } else {
            String productId = ((ListSectionEntry) title).getProductId();
            holder.priceView.setText(String.valueOf(defaultProducts.get(productId)));
        }
    }

    /**
     * The two flags are checked separately, so a title can show the new and the coming-soon
     * ribbons together.
     */
    private static void setupNewComingSoon(BaseEntitlement title, TitleViewHolder holder) {
        holder.bundleRibbonTextView.setVisibility(View.GONE);
        if (title.isNew()) {
            holder.newRibbonTextView.setVisibility(View.VISIBLE);
        } else {
            holder.newRibbonTextView.setVisibility(View.GONE);
        }
        if (title.isComingSoon()) {
            holder.comingSoonRibbonTextView.setVisibility(View.VISIBLE);
        } else {
            holder.comingSoonRibbonTextView.setVisibility(View.GONE);
        }
    }

    public void clearItems() {
        // The count is read before clearing so the notification covers every row that was removed,
        // e.g. 0 through 4 for five items.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.parent_view)
        CardView parentView;
        @BindView(R.id.thumb_image_view)
        LoadableImageView thumbImageView;
        @BindView(R.id.bundle_ribbon_view)
        RibbonTextView bundleRibbonTextView;
        @BindView(R.id.new_ribbon_view)
        RibbonTextView newRibbonTextView;
        @BindView(R.id.coming_soon_ribbon_view)
        RibbonTextView comingSoonRibbonTextView;
        @BindView(R.id.title_text_view)
        TextView titleTextView;
        /**
         * May be null when the inflated card has no languages view.
         */
        @Nullable
        @BindView(R.id.languages_text_view)
        TextView languagesTextView;
        @BindView(R.id.price_view)
        TextView priceView;

        TitleViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
