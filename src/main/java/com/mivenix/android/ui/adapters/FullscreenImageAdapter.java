/*
 * Pages through a list of image URLs in a fullscreen ViewPager, inflating one image view per page
 * and loading its URL. Tapping a page moves the main pager to the same position and zooms the
 * fullscreen pager out, so both pagers must share the same item order. Because getItemPosition
 * returns POSITION_NONE, each notifyDataSetChanged from addItems or clearItems makes the pager
 * rebuild all its pages.
 */
package com.mivenix.android.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.util.ZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter created to display comic drawing in fullscreen.
 */

public class FullscreenImageAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private List<String> imagesUrls = new ArrayList<>();
    private ViewPager fullscreenViewPager;
    private ViewPager mainViewPager;

    public FullscreenImageAdapter(Context context, ViewPager fullscreenViewPager, ViewPager mainViewPager) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fullscreenViewPager = fullscreenViewPager;
        this.mainViewPager = mainViewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.image_holder_layout, container, false);
        LoadableImageView imageView = (LoadableImageView) itemView.findViewById(R.id.image_view);
        imageView.load(imagesUrls.get(position), true);
        imageView.setOnClickListener(view -> {
            // position is captured per page, so the main pager jumps to that same index.
            mainViewPager.setCurrentItem(position);
            ZoomUtil.zoomOut(fullscreenViewPager);
        });
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public int getCount() {
        return imagesUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void addItems(List<String> items) {
        // A null list is ignored without notifying, while an empty list still triggers a rebuild.
        if (items != null) {
            imagesUrls.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        imagesUrls.clear();
        notifyDataSetChanged();
    }
}
