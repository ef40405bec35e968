/*
 * Wires a purchase row holder to its layout. Three views are looked up optionally and stay null
 * when the inflated layout lacks them, while the price and date views are required; unbind nulls
 * all five fields.
 */
package com.mivenix.android.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;

public class PurchaseAdapter$PurchaseViewHolder_ViewBinding implements Unbinder {
  private PurchaseAdapter.PurchaseViewHolder target;

  @UiThread
  public PurchaseAdapter$PurchaseViewHolder_ViewBinding(PurchaseAdapter.PurchaseViewHolder target,
      View source) {
    this.target = target;

    // Optional lookups leave the field null for a missing id, matching the holder's Nullable
    // fields.
    target.titleLangView = Utils.findOptionalViewAsType(source, R.id.title_lang_view, "field 'titleLangView'", TextView.class);
    target.titleView = Utils.findOptionalViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.languagesView = Utils.findOptionalViewAsType(source, R.id.languages_view, "field 'languagesView'", TextView.class);
    target.priceTypeView = Utils.findRequiredViewAsType(source, R.id.price_type_view, "field 'priceTypeView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.date_view, "field 'dateView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseAdapter.PurchaseViewHolder target = this.target;
    // Clearing target first makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLangView = null;
    target.titleView = null;
    target.languagesView = null;
    target.priceTypeView = null;
    target.dateView = null;
  }
}
