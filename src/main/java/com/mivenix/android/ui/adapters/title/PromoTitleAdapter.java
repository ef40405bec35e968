/*
 * Lists promotional entitlements as title cards: the base adapter binds the common views, then
 * this subclass adds the language pair and makes a tap open the title screen with the entry's
 * title key under the extra "key".
 */
package com.mivenix.android.ui.adapters.title;

import android.view.View;

import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.model.Entitlement;
import com.mivenix.android.model.base.BaseEntitlement;

import java.util.List;

public class PromoTitleAdapter extends BaseTitleAdapter<Entitlement> {

    public PromoTitleAdapter(List<Entitlement> items, BaseActivityPresenter presenter,
                             boolean isBundle) {
        super(items, presenter, isBundle);
    }

    @Override
    public void bindHolder(TitleViewHolder holder, int position) {
        super.bindHolder(holder, position);
        BaseEntitlement item = items.get(position);
        // The languages view can be null for this card layout, so it is shown and filled only when
        // present; codes resolving to "English" and "French" give "English + French".
        if (holder.languagesTextView != null) {
            holder.languagesTextView.setVisibility(View.VISIBLE);
            holder.languagesTextView.setText(
                    presenter.resolveLangByCode(item.getLanguage1()).concat(" + ")
                            .concat(presenter.resolveLangByCode(item.getLanguage2())));
        }
        holder.parentView.setOnClickListener(view -> presenter
                .startActivityWithExtraNewTask(TitleActivity.class, "key",
                        item.getTitleKey()));
    }
}
