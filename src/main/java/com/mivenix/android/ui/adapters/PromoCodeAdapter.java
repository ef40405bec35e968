/*
 * Backs a RecyclerView with the list the caller passes in, kept by reference, so addItems and
 * addItem change that same list. Each bind gives a row's nested RecyclerView a new
 * PromoTitleAdapter over that promo's entitlements. The nested list's horizontal layout manager is
 * set only once, when the holder is made.
 */
package com.mivenix.android.ui.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.model.Promo;
import com.mivenix.android.ui.adapters.title.PromoTitleAdapter;

import java.util.List;

/**
 * Lists the user's promos. Each row shows the code, the claim date and a horizontal strip of the
 * titles the promo unlocked.
 */
public class PromoCodeAdapter extends RecyclerView.Adapter<PromoCodeAdapter.PromoViewHolder> {
    private final List<Promo> promos;
    private final BaseActivity activity;

    public PromoCodeAdapter(List<Promo> promos, BaseActivity activity) {
        this.promos = promos;
        this.activity = activity;
    }

    /**
     * The caller notifies the insertion.
     */
    public void addItems(List<Promo> items) {
        promos.addAll(items);
    }

    /**
     * Appends a newly claimed promo. Returns false, adding nothing, when a promo with the same code
     * is already listed.
     */
    public boolean addItem(Promo promo) {
        // contains relies on Promo's equals, so that method decides what counts as already listed.
        if (promos.contains(promo)) {
            return false;
        }
        promos.add(promo);
        // The new promo is the last element, at size - 1; with two promos already listed, it is
        // inserted at position 2.
        notifyItemInserted(promos.size() - 1);
        return true;
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promo_code, parent, false);
        return new PromoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        Promo promo = promos.get(position);
        holder.codeTextView.setText(promo.getCode());
        holder.dateTextView.setText(promo.getDateClaimed());
        if (promo.getEntitlements() != null) {
            holder.titlesRecyclerView.setAdapter(new PromoTitleAdapter(promo.getEntitlements(), activity, false));
        } else {
            // Holders are recycled, so without this a promo with no entitlements would show the
            // titles of whichever promo last used this row.
            holder.titlesRecyclerView.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    static class PromoViewHolder extends RecyclerView.ViewHolder {
        final TextView codeTextView;
        final TextView dateTextView;
        final RecyclerView titlesRecyclerView;

        PromoViewHolder(View itemView) {
            super(itemView);
            codeTextView = itemView.findViewById(R.id.text_view_promo_code);
            dateTextView = itemView.findViewById(R.id.text_view_date_claimed);
            titlesRecyclerView = itemView.findViewById(R.id.recycler_view_promo_titles);
            // Set here rather than on each bind, because a holder's nested list keeps its layout
            // manager across rebinds.
            titlesRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
