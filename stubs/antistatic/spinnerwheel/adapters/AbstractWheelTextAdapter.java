// Stand-in for android-spinnerwheel's AbstractWheelTextAdapter (antistatic.spinnerwheel; no Maven coordinate exists).
// Makes an item's view: the item layout (or a plain TextView) with the item's text in its text view.
package antistatic.spinnerwheel.adapters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    private int textColor = Color.BLACK;
    private int itemResourceId;
    private int itemTextResourceId;

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** Reuses convertView when given; the view is filled with the item at index. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // There is no range check here: an out-of-range index goes on to getItemText, while the
        // library's adapter returns null for it.
        View view = convertView;
        if (view == null) {
            view = itemResourceId != 0
                    ? LayoutInflater.from(parent.getContext()).inflate(itemResourceId, parent, false)
                    : new TextView(parent.getContext());
        }
        TextView textView = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId)
                : view instanceof TextView ? (TextView) view : null;
        if (textView != null) {
            textView.setText(getItemText(index));
            configureTextView(textView);
        }
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }
}
