/*
 * Base for adapters that append one non-image page after the comic's pages. It raises the count by
 * one and lets subclasses fill a shared label with the title's two language names, joined by " +
 * ".
 */
package com.mivenix.android.activity.comicreader.adapter;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.comicreader.ComicReader;

import java.util.List;

public class ExtraLastPageAdapter extends ComicPageAdapter {
    /**
     * Subclasses assign this when they inflate their last page, and it must be set before
     * updateLanguageText runs.
     */
    protected TextView languagesTextView;

    public ExtraLastPageAdapter(LayoutInflater inflater, BaseActivityPresenter presenter, List<String> imagePaths, ComicReader reader) {
        super(inflater, presenter, imagePaths, reader);
    }

    protected void updateLanguageText() {
        String titleFirstLangCode = reader.getTitleFirstLangCode();
        String titleSecondLangCode = reader.getTitleSecondLangCode();
        languagesTextView.setText(titleFirstLangCode.concat(" + ").concat(titleSecondLangCode));
        // This second setText replaces the first, so the label ends up showing the presenter's
        // resolved names for both codes, not the raw codes.
        languagesTextView.setText(presenter
                .resolveLangByCode(titleFirstLangCode)
                .concat(" + ")
                .concat(presenter.resolveLangByCode(titleSecondLangCode)));
    }

    @Override
    public int getCount() {
        return imagePaths.size() + 1;
    }
}
