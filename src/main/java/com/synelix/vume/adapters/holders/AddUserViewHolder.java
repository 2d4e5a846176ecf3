/*
 * Extends the user row with an add button that uses the inherited onClick handler as its listener;
 * getAddButton exposes the button to code that binds the row.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;

import java.lang.ref.WeakReference;

public class AddUserViewHolder extends UserViewHolder {
    private ImageView addButton;

    public AddUserViewHolder(View itemView, WeakReference<ViewClickCallback> listenerRef) {
        super(itemView, listenerRef);

        addButton = itemView.findViewById(R.id.add_user_button);
        addButton.setOnClickListener(this);
    }

    public ImageView getAddButton() {
        return addButton;
    }

}
