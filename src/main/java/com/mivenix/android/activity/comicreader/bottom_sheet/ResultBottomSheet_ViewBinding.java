/*
 * Assigns ResultBottomSheet's annotated view fields from views found under a source view and sends
 * share-button clicks to its onClick; unbind clears all of this again.
 */
package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;

public class ResultBottomSheet_ViewBinding implements Unbinder {
    private ResultBottomSheet target;

    private View shareButtonView;

    @UiThread
    public ResultBottomSheet_ViewBinding(ResultBottomSheet target) {
        // The sheet itself is the view whose children are searched.
        this(target, target);
    }

    @UiThread
    public ResultBottomSheet_ViewBinding(final ResultBottomSheet target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, so every layout
        // must contain these ids.
        target.originalAudio = Utils.findRequiredViewAsType(source, R.id.recorded_audio, "field 'originalAudio'", TextView.class);
        target.recordedAudio = Utils.findRequiredViewAsType(source, R.id.original_audio, "field 'recordedAudio'", TextView.class);
        target.resultTitleTextView = Utils.findRequiredViewAsType(source, R.id.result_title_text_view, "field 'resultTitleTextView'", TextView.class);
        target.lzGramImage = Utils.findRequiredViewAsType(source, R.id.lz_gram_image, "field 'lzGramImage'", AppCompatImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.share_button, "field 'mainButton' and method 'onClick'");
        target.mainButton = Utils.castView(view, R.id.share_button, "field 'mainButton'", ColoredButton.class);
        shareButtonView = view;
        // The debouncing listener drops a second click that arrives before the first has finished
        // dispatching.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ResultBottomSheet target = this.target;
        // A second unbind throws, since the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.originalAudio = null;
        target.recordedAudio = null;
        target.resultTitleTextView = null;
        target.lzGramImage = null;
        target.mainButton = null;

        // Removing the listener stops the button from keeping a reference to the sheet.
        shareButtonView.setOnClickListener(null);
        shareButtonView = null;
    }
}
