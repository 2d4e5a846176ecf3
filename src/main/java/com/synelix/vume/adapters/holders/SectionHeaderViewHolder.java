/*
 * Section header row whose single title view carries the text, an optional search icon on its
 * right and the click listener, all set by the caller.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.section_title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setShowSearchIcon(boolean showSearchIcon) {
        // 0 as a resource id means no drawable, so false removes the icon from the right slot.
        int rightIcon = showSearchIcon ? R.drawable.ic_search : 0;
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        titleView.setOnClickListener(clickListener);
    }
}
