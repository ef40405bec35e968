/*
 * Adapter for the horizontal strip of bundle covers. For each TitleDetails it inflates
 * item_bundle, loads the thumbnail URL into the holder's image view and reports a tap by passing
 * the title key to an OnBundleClickListener.
 */
package com.mivenix.android.activity.bundle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivenix.android.R;
import com.mivenix.android.model.TitleDetails;

import java.util.List;

class BundleAdapter extends RecyclerView.Adapter<BundleViewHolder> {

    private List<TitleDetails> titleDetailsList;

    OnBundleClickListener listener;

    BundleAdapter(List<TitleDetails> titleDetailsList, OnBundleClickListener listener) {
        this.titleDetailsList = titleDetailsList;
        this.listener = listener;
    }

    @Override
    public BundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bundle,
                parent, false);
        return new BundleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BundleViewHolder holder, int position) {
        final TitleDetails titleDetails = titleDetailsList.get(position);
        holder.imageView.load(titleDetails.getThumbURL(), false);
        // The lambda captures the item bound at this position, and a recycled holder gets a new
        // listener on every bind, so a tap always reports the key that is currently shown.
        holder.imageView.setOnClickListener((view) -> listener.onTitleClick(titleDetails.getKey()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of failing.
        return titleDetailsList != null ? titleDetailsList.size() : 0;
    }

    /**
     * An abstract class rather than an interface, so callers supply it as an anonymous subclass.
     */
    public abstract static class OnBundleClickListener {
        protected abstract void onTitleClick(String titleKey);
    }
}
