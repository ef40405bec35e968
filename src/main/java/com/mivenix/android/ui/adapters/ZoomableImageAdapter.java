/*
 * Supplies a view pager with one zoomable image page per URL, loading each image when its page is
 * created and reporting taps to the listener with the image view and its page position. URLs are
 * appended with addItems or all dropped with clearItems, each followed by a data change
 * notification.
 */
package com.mivenix.android.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ZoomableImageAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<String> urls = new ArrayList<>();
    private OnImageClickListener listener;

    public ZoomableImageAdapter(Context context, OnImageClickListener imageClickListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = imageClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.image_holder_layout, container, false);
        LoadableImageView zoomableImage = (LoadableImageView) imageLayout.findViewById(R.id.image_view);
        zoomableImage.load(urls.get(position), false);
        // The lambda captures the page position from when the page was created.
        zoomableImage.setOnClickListener(view -> listener.onImageClick(zoomableImage, position));
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its inflated layout itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on each
        // notifyDataSetChanged, so the pages follow the new URL list.
        return POSITION_NONE;
    }

    public void addItems(List<String> urls) {
        // A null list is ignored and triggers no notification.
        if (urls != null) {
            this.urls.addAll(urls);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
      urls.clear();
      notifyDataSetChanged();
    }
}
