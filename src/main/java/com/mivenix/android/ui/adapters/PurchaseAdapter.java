/*
 * Lists purchase orders in a RecyclerView, filling each row from an Order in one of two layouts
 * chosen by the isTablet flag given at construction. The tablet row puts the title and raw
 * language codes on one line. The phone row shows the title and language names resolved through
 * the presenter. Both rows share the price-and-type and date formatting.
 */
package com.mivenix.android.ui.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.model.Order;
import com.mivenix.android.model.OrderType;
import com.mivenix.android.ui.controls.LoadingDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PurchaseAdapter extends LoadingAdapter<RecyclerView.ViewHolder, Order> {
    private BaseActivityPresenter presenter;
    /**
     * Selects which optional holder views get filled, so it must match the layout actually
     * inflated; the other branch's views are null.
     */
    private boolean isTablet;
    private LoadingDelegate loadingDelegate;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder() {
        return createPurchaseViewHolder();
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindPurchase((PurchaseViewHolder) holder, position);
    }

    public PurchaseAdapter(List<Order> items, BaseActivityPresenter presenter, boolean isTablet) {
        super(items, R.layout.purchase_info_layout, R.layout.item_loading, R.layout.item_error);
        this.items = items;
        this.presenter = presenter;
        this.isTablet = isTablet;
        loadingDelegate = new LoadingDelegate(this);
    }

    protected PurchaseViewHolder createPurchaseViewHolder() {
		return new PurchaseViewHolder(createItemView());
	}

    protected void bindPurchase(PurchaseViewHolder holder, int position) {
        final Order item = items.get(position);
        if (isTablet) {
            setupContentTablet(holder, item);
        } else {
            setupContentPhone(holder, item);
        }
    }

    private void setupContentTablet(PurchaseViewHolder holder, Order item) {
        // A title T with codes en and de gives T, en + de.
        holder.titleLangView.setText(item.getTitle().concat(", ").concat(item.getLanguage1()).concat(" + ").concat(item.getLanguage2()));
        setupPriceTypeView(holder, item.getDisplayAmount(), item.getType());
        setupDateView(holder, item.getTime());
    }

    private void setupContentPhone(PurchaseViewHolder holder, Order item) {
        holder.titleView.setText(item.getTitle());
        final String lang1 = presenter.resolveLangByCode(item.getLanguage1());
        final String lang2 = presenter.resolveLangByCode(item.getLanguage2());
        holder.languagesView.setText(lang1.concat(" + ").concat(lang2));
        setupPriceTypeView(holder, item.getDisplayAmount(), item.getType());
        setupDateView(holder, item.getTime());
    }

    private void setupDateView(PurchaseViewHolder holder, Date date) {
        // The date is formatted, parsed and formatted again in US English at minute precision, so
        // seconds never show: 14:05:59 prints as 14:05. A ParseException only logs a stack trace
        // and leaves the old text.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy, HH:mm", Locale.US);
        try {
            final Date roundedDate = sdf.parse(sdf.format(date));
            holder.dateView.setText(sdf.format(roundedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the four order types to label resources. The text becomes the amount, a space, and the
     * label in parentheses.
     */
    private void setupPriceTypeView(PurchaseViewHolder holder, String displayAmount, OrderType type) {
        int typeId = 0;

        switch (type){
            case VOUCHER:
                typeId = R.string.voucher_code;
                break;
            case SUPPORT_CREDIT:
                typeId = R.string.support_credit;
                break;
            case APP_STORE:
                typeId = R.string.app_store;
                break;
            case REFUND:
                typeId = R.string.refund;
                break;
        }

        // With a null amount the view's text is not touched.
        if (displayAmount != null) {
            holder.priceTypeView.setText(displayAmount.concat(" ").concat("(").concat(presenter.getString(typeId)).concat(")"));
        }
    }

	public void clearItems() {
        // The size is taken before clearing, because afterwards it is 0 and the removal notice
        // would cover no rows.
        final int range = items.size();
        items.clear();
        notifyItemRangeRemoved(0, range);
    }

    @Override
    protected LoadingDelegate getLoadingDelegate() {
        return loadingDelegate;
    }

    /**
     * The three Nullable fields stay null when the inflated layout lacks them; the price and date
     * views must be present.
     */
    static class PurchaseViewHolder extends RecyclerView.ViewHolder {

        @Nullable @BindView(R.id.title_lang_view) TextView titleLangView;
        @Nullable @BindView(R.id.title_view) TextView titleView;
        @Nullable @BindView(R.id.languages_view) TextView languagesView;
        @BindView(R.id.price_type_view) TextView priceTypeView;
        @BindView(R.id.date_view) TextView dateView;

        PurchaseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
