/*
 * Makes each browse card clickable, on top of the base title binding, and opens the matching
 * screen for the tapped entry. A click first asks ComicDownloadDelegate whether a download not
 * started from the library is running. If so, it asks the user through a dialog and opens the
 * entry only from the dialog's callback; otherwise it opens the entry at once. The entry type
 * chooses between the title screen and the bundle screen, each opened as a new task with the key
 * as an extra.
 */
package com.mivenix.android.ui.adapters.title;

import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.bundle.BundleActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.ListEntryType;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.model.base.BaseEntitlement;

import java.util.List;

public class BrowseTitleAdapter extends BaseTitleAdapter<ListSectionEntry> {

    public BrowseTitleAdapter(List<ListSectionEntry> items, BaseActivityPresenter presenter, boolean responsive) {
        super(items, presenter, responsive);
    }

    @Override
    public void bindHolder(TitleViewHolder holder, int position) {
        // The base binding runs first, and the click listener is then set again on every bind, so
        // a recycled card opens its current item.
        super.bindHolder(holder, position);

        BaseEntitlement title = items.get(position);
        holder.parentView.setOnClickListener(view -> onItemClicked(title, view));
    }

    private void onItemClicked(BaseEntitlement item, View view) {
        ComicDownloadDelegate comicDownloadDelegate = ComicDownloadDelegate.getInstance();
        String key = item.getKey();
        ListEntryType type = item.getType();

        // Only downloads started outside the library cause the stop prompt; library downloads let
        // the entry open straight away.
        if (comicDownloadDelegate.isDownloading() && !comicDownloadDelegate.isDownloadFromLibrary()) {
            comicDownloadDelegate.showDialogAskStopDownload(
                    view.getContext(),
                    R.string.stop_downloading_question,
                    message -> {
                        // The entry opens only from this callback, so nothing happens unless the
                        // dialog invokes it.
                        openEntitlement(key, type);
                        return false;
                    });
        } else {
            openEntitlement(key, type);
        }
    }

    /**
     * Only TITLE and BUNDLE open a screen, and each uses its own extra name; any other type,
     * including null, does nothing.
     */
    void openEntitlement(String key, ListEntryType type) {
        if (type == ListEntryType.TITLE) {
            presenter.startActivityWithExtraNewTask(TitleActivity.class, "key", key);
        } else if (type == ListEntryType.BUNDLE) {
            presenter.startActivityWithExtraNewTask(BundleActivity.class, "bundle_key", key);
        }
    }
}
