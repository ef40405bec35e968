/*
 * Shows the comic's pages followed by one extra page that invites the reader to register. The
 * parent's count is one past the path list, so only the last index goes to the extra page, and
 * every other index falls through to the plain page logic. The extra page reuses the first image
 * as its picture and shows the title's two languages. Its button calls the presenter's finish and
 * then starts RegisterUserDataActivity.
 */
package com.mivenix.android.activity.comicreader.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.comicreader.ComicReader;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.image.LoadableImageView;

import java.io.File;
import java.util.List;

public class DemoPageAdapter extends ExtraLastPageAdapter {

    public DemoPageAdapter(LayoutInflater inflater, BaseActivityPresenter presenter, List<String> imagePaths, ComicReader reader) {
        super(inflater, presenter, imagePaths, reader);
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        // With three paths getCount is 4, so position 3 becomes the registration page and
        // positions 0 to 2 are comic pages.
        if (position == getCount() - 1) {
            return instantiateLastPage(container);
        } else {
            return super.instantiateItem(container, position);
        }
    }

    @NonNull
    private Object instantiateLastPage(ViewGroup container) {
        View view = inflater.inflate(R.layout.comic_reader_create_account_item, container, false);

        final LoadableImageView imageView = (LoadableImageView) view.findViewById(R.id.image_view);
        // Reads index 0, so the path list must not be empty.
        imageView.load(new File(imagePaths.get(0)), reader.isEncrypted());
        // Kept in the inherited field because updateLanguageText writes to that field.
        languagesTextView = (TextView) view.findViewById(R.id.languages_text_view);
        updateLanguageText();

        ColoredButton createAccountButton = (ColoredButton) view.findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(v -> {
            presenter.finish();
            // imageView is captured only to supply a Context for the Intent.
            presenter.startActivity(new Intent(imageView.getContext(), RegisterUserDataActivity.class));
        });

        container.addView(view);
        return view;
    }
}
