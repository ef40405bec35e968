/*
 * Supplies one inflated page per banner to a pager, loads each banner image into a
 * LoadableImageView, and turns a tap into a deep-link open. The adapter keeps the caller's banner
 * list and dots layout as passed, so later changes to that list show through `getCount` and taps.
 * Only page 0's load listener touches the dots layout. A tap whose link resolves to a demo title
 * stores a DemoTitleView in a shared field, and `onDestroy` checks that field before releasing the
 * comic download delegate.
 */
package com.mivenix.android.ui.pager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.Banner;
import com.mivenix.android.model.DemoTitle;
import com.mivenix.android.ui.DemoTitleView;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.util.BannerUtils;

import java.util.List;

public class BannersPagerAdapter extends PagerAdapter {

    private final static String TAG = BannersPagerAdapter.class.getSimpleName();
    /**
     * Shown only from page 0's load listener, and only when it is currently INVISIBLE, so a GONE
     * layout stays hidden.
     */
    private LinearLayout dotsLayout;
    private final List<Banner> resources;
    private final LayoutInflater layoutInflater;
    DemoTitleView demoTitleView;

    public BannersPagerAdapter(List<Banner> resources,
                               LinearLayout dotsLayout,
                               LayoutInflater layoutInflater) {
        this.resources = resources;
        this.dotsLayout = dotsLayout;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because `instantiateItem` returns the inflated page view itself as the page key.
        return view == o;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final View itemView = layoutInflater.inflate(R.layout.gallery_image, container, false);
        final LoadableImageView imageView = itemView.findViewById(R.id.image_view);

        // The position must lie in 0..getCount()-1, or `List.get` throws.
        final String imageURL = resources.get(position).getImageURL();

        // Only the first page passes a load listener, so the dots appear once that listener fires
        // and never because of other pages.
        if (position == 0) {
            imageView.load(imageURL, R.drawable.no_image_banner_big,
                    message -> {
                        if (dotsLayout.getVisibility() == View.INVISIBLE) {
                            dotsLayout.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
            );
        } else {
            imageView.load(imageURL, R.drawable.no_image_banner_big);
        }

        imageView.setOnClickListener(v -> {
            // The banner is read again from the list at tap time, so a changed list can make the
            // position point at a different banner than the one shown.
            Banner banner = resources.get(position);
            com.mivenix.android.model.BannerActionType actionType = banner.getActionType();
            Uri parsedLink = BannerUtils.getParsedUri(Uri.parse(banner.getLink()), actionType);

            // The container's context is cast to Activity on success and to BaseActivity on
            // failure, so it must be a BaseActivity or the cast throws.
            final Context context = container.getContext();

            BannerUtils.openDeepLink(context, parsedLink, new BannerUtils.OnDemoTitleFetchedListener() {
                @Override
                public void onSuccess(DemoTitle demoTitle) {
                    if (demoTitle != null) {
                        // Only the latest demo title view is kept; a null title leaves any earlier
                        // view in place.
                        demoTitleView = new DemoTitleView((Activity) context, demoTitle);
                    }
                }

                @Override
                public void onFailure() {
                    ((BaseActivity) context).showToast(R.string.server_error);
                }
            });
        });

        // The page must be attached to the container before it is returned as its key.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of `gallery_image` to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public void onDestroy() {
        // The download delegate is released only if at least one tap produced a demo title view
        // during this adapter's life.
        if (demoTitleView != null) {
            ComicDownloadDelegate.getInstance().onDestroy();
        }
    }
}
