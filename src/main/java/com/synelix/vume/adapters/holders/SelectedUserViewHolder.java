/*
 * Row for a selected user: taps on the name and on the remove button both go to the
 * ViewClickCallback with the adapter position and the tapped view, so the callback tells the two
 * apart by the view it receives.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;

import java.lang.ref.WeakReference;

public class SelectedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final WeakReference<ViewClickCallback> listener;
    private TextView nameView;
    private View removeButton;

    public SelectedUserViewHolder(View itemView, WeakReference<ViewClickCallback> listener) {
        super(itemView);
        this.listener = listener;
        nameView = itemView.findViewById(R.id.tv_selected_user_name);
        removeButton = itemView.findViewById(R.id.iv_remove_selected_user);

        nameView.setOnClickListener(this);
        removeButton.setOnClickListener(this);

    }

    public TextView getNameView() {
        return nameView;
    }

    @Override
    public void onClick(View v) {
        final int position = getAdapterPosition();
        // The reference passed in must not be null, since get is called on it directly; the call
        // is skipped when the row has no adapter position or the callback is gone.
        if (position != RecyclerView.NO_POSITION && listener.get() != null) {
            listener.get().onViewClick(position, v);
        }

    }
}
