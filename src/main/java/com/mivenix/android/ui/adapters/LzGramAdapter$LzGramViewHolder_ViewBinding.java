/*
 * Binds the LzGram card's parent layout, play/pause button and share and delete buttons on top of
 * the views bound by the base holder's binding, and clears them again on unbind. The base
 * constructor runs first and the base unbind runs last, wrapping this class's own fields.
 */
package com.mivenix.android.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.mivenix.android.R;

public class LzGramAdapter$LzGramViewHolder_ViewBinding extends BaseNoteLzGramHolder_ViewBinding {
    private LzGramAdapter.LzGramViewHolder target;

    @UiThread
    public LzGramAdapter$LzGramViewHolder_ViewBinding(LzGramAdapter.LzGramViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing or the view has another type; the quoted field
        // name only labels that error.
        target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", RelativeLayout.class);
        target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause_button, "field 'playPauseButton'", ImageButton.class);
        target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", Button.class);
        target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteButton'", Button.class);
    }

    @Override
    public void unbind() {
        LzGramAdapter.LzGramViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any second unbind fail the check above.
        this.target = null;

        target.parentView = null;
        target.playPauseButton = null;
        target.shareButton = null;
        target.deleteButton = null;

        super.unbind();
    }
}
