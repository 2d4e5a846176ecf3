/*
 * Holds PubNub activity messages for a RecyclerView and creates the backing list on first access,
 * so every method works before any data arrives. Items can be appended at the end, inserted in
 * bulk or one at a time at a position, or cleared, and each change is followed by the matching
 * notify call. Rows are built through ActivityMessageViewHolder.create, which receives this
 * adapter as its EmptyToken.
 */
package com.synelix.vume.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.adapters.holders.ActivityMessageViewHolder;
import com.synelix.vume.listeners.EmptyToken;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter implements EmptyToken {
    private List<PubNubActivityMessage> messages;

    private List<PubNubActivityMessage> getOrCreateMessages() {
        if (messages == null) {
            messages = new ArrayList<>();
        }

        return messages;
    }

    /**
     * A null list is ignored. The start index is read before adding: with 5 messages and 3 new
     * ones, rows 5 to 7 are reported as inserted.
     */
    public void appendItems(@Nullable List<PubNubActivityMessage> activityMessages) {
        if (activityMessages == null) {
            return;
        }

        int start = getOrCreateMessages().size();
        getOrCreateMessages().addAll(activityMessages);
        notifyItemRangeInserted(start, activityMessages.size());
    }

    /**
     * index must lie between 0 and the current size, or ArrayList.addAll throws
     * IndexOutOfBoundsException; a null list is ignored.
     */
    public void addItems(int index, @Nullable List<PubNubActivityMessage> activityMessages) {
        if (activityMessages == null) {
            return;
        }

        getOrCreateMessages().addAll(index, activityMessages);
        notifyItemRangeInserted(index, activityMessages.size());
    }

    public void clear() {
        getOrCreateMessages().clear();
        notifyDataSetChanged();
    }

    @Nullable
    public PubNubActivityMessage getItem(int index) {
        // A negative index, or one at or beyond the size, gives null instead of throwing.
        return getOrCreateMessages().size() > index && index >= 0 ? getOrCreateMessages().get(index) : null;
    }

    @Override
    public int getItemCount() {
        return getOrCreateMessages().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ActivityMessageViewHolder) holder).bind(getOrCreateMessages().get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return ActivityMessageViewHolder.create(inflater, parent, this);
    }

    public void insertItem(int position, @NonNull PubNubActivityMessage item) {
        getOrCreateMessages().add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        ActivityMessageViewHolder viewHolder = (ActivityMessageViewHolder) holder;
        // When the first payload is Boolean true, the row is rebound directly. Any other payload,
        // or no payload, goes to the default handling, which calls the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty() || payloads.get(0).getClass() != Boolean.class || !((boolean) payloads.get(0))) {
            super.onBindViewHolder(viewHolder, position, payloads);
        } else {
            viewHolder.bind(getOrCreateMessages().get(position));
        }
    }

    public List<PubNubActivityMessage> getItems() {
        // return a copy of the list
        return new ArrayList<>(getOrCreateMessages());
    }
}
