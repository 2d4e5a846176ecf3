/*
 * Base holder for dialog list rows in a FlexibleAdapter. It looks up the row's text views and
 * swipe views and routes clicks on whichever of them exist to one shared listener. That listener
 * reports the row's adapter position and the clicked view to a weakly held ViewClickCallback.
 * Subclasses reach the views through the getters to fill them in.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.lang.ref.WeakReference;

public abstract class DialogViewHolder extends FlexibleViewHolder {
    /**
     * The position is read on each click rather than at bind time, so moved rows report their
     * current index; NO_POSITION or a collected callback turns the click into a no-op.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            if (position != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                listenerRef.get().onViewClick(position, v);
            }
        }
    };
    private TextView creatorText, nameText, lastMessageText, dateText, unreadText;
    private WeakReference<ViewClickCallback> listenerRef;
    private View rearRightView, frontView;

    DialogViewHolder(View view, FlexibleAdapter adapter, WeakReference<ViewClickCallback> listenerRef) {
        super(view, adapter, false);
        this.listenerRef = listenerRef;
        nameText = view.findViewById(R.id.dialog_name);
        lastMessageText = view.findViewById(R.id.dialog_last_message);
        dateText = view.findViewById(R.id.dialog_date);
        unreadText = view.findViewById(R.id.dialog_unread_messages);
        creatorText = view.findViewById(R.id.dialog_creator);

        rearRightView = view.findViewById(R.id.rear_right_view);
        frontView = view.findViewById(R.id.front_view);

        // Any of these views may be absent from a given layout, so a listener is attached only
        // when the lookup found the view, and the matching getter can return null.
        if (nameText != null) {
            nameText.setOnClickListener(clickListener);
        }
        if (lastMessageText != null) {
            lastMessageText.setOnClickListener(clickListener);
        }
        if (frontView != null) {
            frontView.setOnClickListener(clickListener);
        }
        if (dateText != null) {
            dateText.setOnClickListener(clickListener);
        }
        if (unreadText != null) {
            unreadText.setOnClickListener(clickListener);
        }
        if (creatorText != null) {
            creatorText.setOnClickListener(clickListener);
        }
    }

    public TextView getCreatorText() {
        return creatorText;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getLastMessageText() {
        return lastMessageText;
    }

    /**
     * These swipe views are supplied to FlexibleAdapter; either may be null if the layout lacks
     * it.
     */
    @Override
    public View getFrontView() {
        return frontView;
    }

    @Override
    public View getRearRightView() {
        return rearRightView;
    }

    public TextView getDateText() {
        return dateText;
    }

    public TextView getUnreadText() {
        return unreadText;
    }


}
