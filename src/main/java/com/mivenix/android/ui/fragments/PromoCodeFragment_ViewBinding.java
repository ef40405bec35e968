/*
 * Connects PromoCodeFragment's annotated fields and click handler to views in the inflated layout,
 * and undoes that on unbind. The constructor looks up each view by id and throws, with the field
 * or method description, if a view is missing or has the wrong type. It also wires the claim
 * button to onClaimButtonClick.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;

public class PromoCodeFragment_ViewBinding implements Unbinder {
  private PromoCodeFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View claimButton;

  @UiThread
  public PromoCodeFragment_ViewBinding(final PromoCodeFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", ExpandableHeightRecyclerView.class);
    target.promoCodeLayout = Utils.findRequiredViewAsType(source, R.id.promo_code_layout, "field 'promoCodeLayout'", TextInputLayout.class);
    target.promoCodeView = Utils.findRequiredViewAsType(source, R.id.promo_code_view, "field 'promoCodeView'", AutoCompleteTextView.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.claim_button, "method 'onClaimButtonClick'");
    claimButton = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until it re-enables itself on
    // the main thread, so a quick double tap starts one claim.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClaimButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoCodeFragment target = this.target;
    // Target is nulled before the fields, so a second unbind hits this check and throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.promoCodeLayout = null;
    target.promoCodeView = null;
    target.parentView = null;

    // Removing the listener drops the button's reference to the fragment.
    claimButton.setOnClickListener(null);
    claimButton = null;
  }
}
