/*
 * Wires the notebook card holder to its layout. The constructor first lets the base binding attach
 * the shared views, then looks up five text views by id and stores them in the holder's fields.
 * unbind reverses this, nulling those fields before the base clears its own, and construction must
 * run on the UI thread.
 */
package com.mivenix.android.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.popup_text_view.PopUpSpanTextView;

public class NotebookAdapter$NotebookViewHolder_ViewBinding extends BaseNoteLzGramHolder_ViewBinding {
  private NotebookAdapter.NotebookViewHolder target;

  @UiThread
  public NotebookAdapter$NotebookViewHolder_ViewBinding(NotebookAdapter.NotebookViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // These lookups are required: if the layout lacks one of these ids, or the view has another
    // type, the lookup throws instead of leaving a null field.
    target.firstLangText = Utils.findRequiredViewAsType(source, R.id.first_lang_text, "field 'firstLangText'", PopUpSpanTextView.class);
    target.secondLangText = Utils.findRequiredViewAsType(source, R.id.second_lang_text, "field 'secondLangText'", PopUpSpanTextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    target.issueTextView = Utils.findRequiredViewAsType(source, R.id.issue_text_view, "field 'issueTextView'", TextView.class);
    target.timeRemainingView = Utils.findRequiredViewAsType(source, R.id.time_remaining_view, "field 'timeRemainingView'", TextView.class);
  }

  @Override
  public void unbind() {
    NotebookAdapter.NotebookViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstLangText = null;
    target.secondLangText = null;
    target.titleTextView = null;
    target.issueTextView = null;
    target.timeRemainingView = null;

    super.unbind();
  }
}
