/*
 * Finds the message screen's two text fields and send button in the given root view and stores
 * them in the activity's fields. Clicks on the button are wired to the activity's onClick. unbind
 * reverses all of this.
 */
package com.mivenix.android.activity.support;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.HintEditText;

public class NewMessageActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NewMessageActivity target;

  private View sendButtonView;

  @UiThread
  public NewMessageActivity_ViewBinding(NewMessageActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMessageActivity_ViewBinding(final NewMessageActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.typeChooser = Utils.findRequiredViewAsType(source, R.id.type_chooser, "field 'typeChooser'", HintEditText.class);
    target.messageArea = Utils.findRequiredViewAsType(source, R.id.message_area, "field 'messageArea'", HintEditText.class);
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onClick'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", ColoredButton.class);
    sendButtonView = view;
    // A debouncing listener drops clicks that arrive almost together, which adds to the button
    // disabling done in the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewMessageActivity target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.typeChooser = null;
    target.messageArea = null;
    target.sendButton = null;

    // Removing the listener stops the button from calling into the activity after unbinding.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;

    super.unbind();
  }
}
