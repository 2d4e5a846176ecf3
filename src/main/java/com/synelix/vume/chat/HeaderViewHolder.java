/*
 * Holds the date text of a chat header row; passing true makes FlexibleAdapter treat the holder as
 * a sticky header.
 */
package com.synelix.vume.chat;

import android.view.View;
import android.widget.TextView;

import com.synelix.vume.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class HeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

    private TextView headerDateText;

    public HeaderViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter, true);
        headerDateText = itemView.findViewById(R.id.header_date_textview);
    }

    public TextView getHeaderDateText() {
        return headerDateText;
    }
}
