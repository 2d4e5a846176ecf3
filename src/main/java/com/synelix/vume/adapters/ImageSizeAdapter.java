/*
 * Backs a ListView of the camera's supported resolutions, one row for each Size from
 * SettingsQueries. Each row shows the height, then the pixels label, then the bitrate stored for
 * that size as formatted by KeyboardUtils.formatBitrate. Clicking a row opens the bitrate dialog
 * with the stored value, and the chosen value is written back to SettingsStore for that size and
 * shown in the row.
 */
package com.synelix.vume.adapters;

import android.app.Activity;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.PositionCallback;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;
import com.synelix.vume.views.ExpandView;

import app.camera.SettingsQueries;
import app.camera.SettingsStore;

import java.util.List;

public class ImageSizeAdapter extends BaseAdapter {

    private List<Size> sizes;

    public ImageSizeAdapter() {
        // Fetched once, so the row set is fixed for the life of the adapter.
        sizes = SettingsQueries.getSupportedResolutionList();
    }

    @Override
    public int getCount() {
        return sizes.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; rows are reached only by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SizeRowHolder holder;
        // A new ExpandView has its two text views looked up once and kept in a holder stored as
        // its tag; recycled views reuse that tag.
        if (convertView == null) {
            convertView = new ExpandView(parent.getContext());
            convertView.setBackgroundResource(R.drawable.row_list_selector);

            holder = new SizeRowHolder();
            holder.titleView = convertView.findViewById(R.id.title_textview);
            holder.valueView = convertView.findViewById(R.id.title_value_textview);
            convertView.setTag(holder);
        } else {
            holder = (SizeRowHolder) convertView.getTag();
        }

        // Captured so the dialog callback can update this row's value text after the dialog
        // closes.
        final SizeRowHolder rowHolder = holder;
        final int height = sizes.get(position).getHeight();

        // A 1920x1080 size shows as 1080 followed by the pixels string.
        holder.titleView.setText(height + AppUtils.getString(R.string.string_pixels));
        holder.valueView.setText(KeyboardUtils.formatBitrate(((SettingsStore) null).getInstance().getBitrateFor(sizes.get(position))));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Size size = sizes.get(position);
                // The stored value is read at click time, so the dialog starts from the latest
                // saved bitrate and not from the one shown at bind time.
                final int bitrate = ((SettingsStore) null).getInstance().getBitrateFor(size);

                DialogHelper.showBitrateDialog((Activity)v.getContext(), bitrate, new PositionCallback() {

                    @Override
                    public void onPositionChanged(int value) {
                        // The size is looked up again by position, and the new value is both saved
                        // and displayed.
                        Size size = sizes.get(position);
                        ((SettingsStore) null).getInstance().setBitrateFor(size, value);
                        rowHolder.valueView.setText(KeyboardUtils.formatBitrate(value));
                    }
                });
            }
        });

        return convertView;
    }

    static class SizeRowHolder {
        TextView titleView;
        TextView valueView;
    }
}
