/*
 * Wires BottomSheetView's fields to views in its inflated layout and sends the clicks of four
 * buttons to target.onClick. The constructor looks up each required view by id through
 * ButterKnife's Utils, which throws if a view is missing or has the wrong type. The four clickable
 * views are also kept here so that unbind can remove their listeners. unbind nulls every bound
 * field on the target and may run only once.
 */
package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.popup_text_view.PopUpSpanTextView;
import com.nightonke.jellytogglebutton.JellyToggleButton;

/**
 * Returned from ButterKnife.bind in BottomSheetView.onFinishInflate and kept there as unbinder.
 */
public class BottomSheetView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already cleared.
   */
  private BottomSheetView target;

  /**
   * These four views are kept only so unbind can detach their click listeners.
   */
  private View recordButtonView;

  private View lzPlayButtonView;

  private View replayButtonView;

  private View slowPlayButtonView;

  @UiThread
  public BottomSheetView_ViewBinding(BottomSheetView target) {
    // Uses the target itself as the root for view lookups.
    this(target, target);
  }

  @UiThread
  public BottomSheetView_ViewBinding(final BottomSheetView target, View source) {
    this.target = target;

    View view;
    target.changeLanguageButton = Utils.findRequiredViewAsType(source, R.id.change_language_button, "field 'changeLanguageButton'", JellyToggleButton.class);
    target.bottomNavButtonsLayout = Utils.findRequiredViewAsType(source, R.id.bottom_nav_buttons, "field 'bottomNavButtonsLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.record_button, "field 'recordButton' and method 'onClick'");
    target.recordButton = Utils.castView(view, R.id.record_button, "field 'recordButton'", ImageButton.class);
    recordButtonView = view;
    // All four buttons route to the same onClick, which switches on the view id.
    // DebouncingOnClickListener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.lz_play_button, "field 'lzPlayButton' and method 'onClick'");
    target.lzPlayButton = Utils.castView(view, R.id.lz_play_button, "field 'lzPlayButton'", ImageButton.class);
    lzPlayButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.replay_button, "field 'replayButton' and method 'onClick'");
    target.replayButton = Utils.castView(view, R.id.replay_button, "field 'replayButton'", ImageButton.class);
    replayButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.slow_play_button, "field 'slowPlayButton' and method 'onClick'");
    target.slowPlayButton = Utils.castView(view, R.id.slow_play_button, "field 'slowPlayButton'", ImageButton.class);
    slowPlayButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views without click handlers are only looked up, cast and assigned.
    target.firstLangTextView = Utils.findRequiredViewAsType(source, R.id.first_lang_text, "field 'firstLangTextView'", PopUpSpanTextView.class);
    target.secondLangTextView = Utils.findRequiredViewAsType(source, R.id.second_lang_text, "field 'secondLangTextView'", PopUpSpanTextView.class);
    target.textContainer = Utils.findRequiredViewAsType(source, R.id.text_container, "field 'textContainer'", RelativeLayout.class);
    target.firstLine = Utils.findRequiredView(source, R.id.line, "field 'firstLine'");
    target.secondLine = Utils.findRequiredView(source, R.id.line2, "field 'secondLine'");
    target.collapseLinesWrapper = Utils.findRequiredViewAsType(source, R.id.collapse_lines_wrapper, "field 'collapseLinesWrapper'", RelativeLayout.class);
    target.collapseExpandButton = Utils.findRequiredView(source, R.id.collapse_expand_button, "field 'collapseExpandButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetView target = this.target;
    // A second unbind throws, so it must not run twice for the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once nulled, BottomSheetView code that touches these fields without a null check will fail.
    target.changeLanguageButton = null;
    target.bottomNavButtonsLayout = null;
    target.recordButton = null;
    target.lzPlayButton = null;
    target.replayButton = null;
    target.slowPlayButton = null;
    target.firstLangTextView = null;
    target.secondLangTextView = null;
    target.textContainer = null;
    target.firstLine = null;
    target.secondLine = null;
    target.collapseLinesWrapper = null;
    target.collapseExpandButton = null;

    // Detaching the listeners stops the views from calling back into the target after unbind.
    recordButtonView.setOnClickListener(null);
    recordButtonView = null;
    lzPlayButtonView.setOnClickListener(null);
    lzPlayButtonView = null;
    replayButtonView.setOnClickListener(null);
    replayButtonView = null;
    slowPlayButtonView.setOnClickListener(null);
    slowPlayButtonView = null;
  }
}
