/*
 * Holds one device row's icon, label and remove button, which ButterKnife.bind looks up from the
 * row view in the constructor so the adapter can fill them on each bind.
 */
package com.mivenix.android.ui.adapters.device_limit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;

class DeviceLimitViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.device_image_view)
    ImageView deviceImageView;
    @BindView(R.id.device_name_text_view)
    TextView deviceNameTextView;
    @BindView(R.id.device_remove_button)
    ColoredButton removeButton;

    DeviceLimitViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
