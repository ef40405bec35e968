/*
 * Lists a user's devices in a RecyclerView, one row per Device, with a platform icon, a text label
 * and a remove button. The constructor turns the Platform list into a code-to-display-name map
 * once. Rows are added only through addDevices, which appends to the list and tells the
 * RecyclerView which range was inserted. onBindViewHolder reads the Device at the row position and
 * fills the icon, the label and the button's click handler. Each click is passed to the
 * DeviceLimitView along with that device's id.
 */
package com.mivenix.android.ui.adapters.device_limit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.model.Device;
import com.mivenix.android.model.Platform;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.login.DeviceLimitView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceLimitAdapter extends RecyclerView.Adapter<DeviceLimitViewHolder> {
    private static final String IPHONE = "IPHONE";
    private static final String IPAD = "IPAD";
    private static final String APHONE = "APHONE";
    private static final String APAD = "APAD";
    /**
     * Starts empty and grows only through addDevices; this class has no method that removes
     * entries.
     */
    private List<Device> devices = new ArrayList<>(0);
    /**
     * Maps a platform code to its display name; if two platforms share a code, the one later in
     * the list wins, because put replaces the value.
     */
    private HashMap<String, String> platforms = new HashMap<>(0);
    private DeviceLimitView deviceLimitView;

    public DeviceLimitAdapter(DeviceLimitView deviceLimitView, List<Platform> platforms) {
        fillPlatforms(platforms);
        this.deviceLimitView = deviceLimitView;
    }

    /**
     * For example, a list holding a platform with code APAD and display name Tablet gives the
     * entry APAD to Tablet, which setupTextView later looks up by the device's code.
     */
    private void fillPlatforms(List<Platform> platforms) {
        final int platformsSize = platforms.size();
        for (int position = 0; position < platformsSize; position++) {
            String code = platforms.get(position).getCode();
            String displayName = platforms.get(position).getDisplayName();
            this.platforms.put(code, displayName);
        }
    }

    @Override
    public DeviceLimitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_limit, parent, false);
        return new DeviceLimitViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceLimitViewHolder viewHolder, int position) {
        Device device = devices.get(position);
        String platform = device.getPlatform();
        String id = device.getId();

        // The icon is chosen from the raw platform code, while the label uses the display name
        // mapped from that same code.
        setupDeviceImageView(viewHolder.deviceImageView, platform);
        setupTextView(viewHolder.deviceNameTextView, device);
        setupRemoveButton(viewHolder.removeButton, id);
    }

    /**
     * Builds the label as display name, dash, device name, then the used_on string and the
     * last-use text in parentheses, e.g. Tablet - Kitchen (<used_on> <lastUse>).
     */
    private void setupTextView(final TextView textView, final Device device) {
        String platform = platforms.get(device.getPlatform());
        String name = device.getName();
        Context context = textView.getContext();
        String message = context.getString(R.string.used_on);
        String lastUse = device.getLastUse(context);

        textView.setText(platform.concat(" - ")
                .concat(name)
                .concat(" (")
                .concat(message)
                .concat(" ")
                .concat(lastUse)
                .concat(")"));
    }

    private void setupRemoveButton(final ColoredButton removeButton, final String uuid) {
        // The lambda captures this row's id, so each rebind of a recycled holder replaces the
        // listener with one for the new device.
        removeButton.setOnClickListener(view -> deviceLimitView.onRemoveClicked(uuid));
    }

    private void setupDeviceImageView(final ImageView deviceImageView, final String platform) {
        // Only these four codes set a background here; any other code leaves the view as it is.
        switch (platform) {
            case APHONE:
                deviceImageView.setBackgroundResource(R.drawable.ic_android_phone_48dp);
                break;
            case APAD:
                deviceImageView.setBackgroundResource(R.drawable.ic_android_tablet_48dp);
                break;
            case IPHONE:
                deviceImageView.setBackgroundResource(R.drawable.ic_iphone_48dp);
                break;
            case IPAD:
                deviceImageView.setBackgroundResource(R.drawable.ic_ipad_48dp);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return null != devices ? devices.size() : 0;
    }

    public void addDevices(final List<Device> devices) {
        // The start index must be read before addAll; with 3 existing rows and 2 new ones, the
        // range notified is positions 3 and 4.
        int startInsertPosition = this.devices.size();
        this.devices.addAll(devices);
        notifyItemRangeInserted(startInsertPosition, devices.size());
    }
}
