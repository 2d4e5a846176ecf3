/*
 * Row layout that inflates a title and a value text view into itself and fills both from two XML
 * string attributes; the value can be changed later through setTitleValue.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelix.vume.R;
import com.synelix.vume.StyleableIds;

public class ExpandView extends RelativeLayout {

    private TextView titleView;
    private TextView titleValueView;

    public ExpandView(Context context) {
        this(context, null);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // Index 0 is read as the title and index 1 as the value, so their order in
        // StyleableIds.expandViewAttrs must match. The array is recycled only after both strings
        // are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.expandViewAttrs, 0, 0);
        String title = typedArray.getString(0);
        String titleValue = typedArray.getString(1);
        typedArray.recycle();

        // With attachToRoot true the inflater returns this view, so the lookups below search the
        // newly added children.
        View layout = LayoutInflater.from(context).inflate(R.layout.row_expandable_item, this, true);

        titleView = layout.findViewById(R.id.title_textview);
        titleView.setText(title);

        titleValueView = layout.findViewById(R.id.title_value_textview);
        titleValueView.setText(titleValue);
    }

    public void setTitleValue(String titleValue) {
        titleValueView.setText(titleValue);
    }
}
