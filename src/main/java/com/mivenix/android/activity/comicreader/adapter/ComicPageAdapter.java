/*
 * Supplies a ViewPager with one page per image path. Each page inflates a layout whose image view
 * loads the file at that index, using the reader's encryption flag. Pages are added to the
 * container when created and removed half a second after the pager releases them. Because
 * getItemPosition reports every page as gone, calling notifyDataSetChanged after setImages makes
 * the pager rebuild all pages from the new list.
 */
package com.mivenix.android.activity.comicreader.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.comicreader.ComicReader;
import com.mivenix.android.ui.controls.image.LoadableImageView;

import java.io.File;
import java.util.List;

public class ComicPageAdapter extends PagerAdapter {
    LayoutInflater inflater;
    BaseActivityPresenter presenter;
    List<String> imagePaths;

    ComicReader reader;

    public ComicPageAdapter(LayoutInflater inflater, BaseActivityPresenter presenter, List<String> imagePaths, ComicReader reader) {
        this.inflater = inflater;
        this.presenter = presenter;
        this.imagePaths = imagePaths;
        this.reader = reader;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.comic_reader_item, container, false);
        LoadableImageView imageView = (LoadableImageView) view.findViewById(R.id.image_view);
        // Tagging by position lets other code find a page's image view with findViewWithTag, for
        // example "comicImageView3" for index 3.
        imageView.setTag("comicImageView" + position);

        // The path list must hold an entry for every position up to getCount minus one.
        imageView.load(new File(imagePaths.get(position)), reader.isEncrypted());

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A Handler built with no arguments binds to the calling thread's looper, which is the
        // main thread when the pager calls this.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(handler, container, object), 500);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself, so the key and the page are
        // matched by identity.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setImages(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    /**
     * This nested class hides java.lang.Runnable inside the adapter, which is why the interface is
     * written out in full here.
     */
    private class Runnable implements java.lang.Runnable {
        private final Handler handler;
        private final ViewGroup container;
        private final Object object;

        public Runnable(Handler handler, ViewGroup container, Object object) {
            this.handler = handler;
            this.container = container;
            this.object = object;
        }

        @Override
        public void run() {
            // Clears any copies of this task still queued on the same handler before the page view
            // is detached.
            handler.removeCallbacks(this);
            container.removeView((View) object);
        }
    }
}
