/*
 * Shows a date header row: bind passes the tracker's date through KeyboardUtils.formatDateHeader
 * into the header text view, and getLayoutResId gives the layout the adapter should inflate for
 * this row.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.chat.dialog.DialogTracker;
import com.synelix.vume.utils.KeyboardUtils;

public class DateHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView dateView;

    public DateHeaderViewHolder(View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.header_date_textview);
    }

    public void bind(DialogTracker tracker) {
        dateView.setText(KeyboardUtils.formatDateHeader(tracker.getDate()));
    }

    public static int getLayoutResId() {
        return R.layout.message_header_layout;
    }
}
