/*
 * Feeds a RecyclerView with a mixed chat timeline of date headers and messages, all kept in one
 * list of TimestampProvider items. getItemViewType sorts each item into a numeric type, and
 * onCreateViewHolder turns that type into the matching holder. onBindViewHolder then casts the
 * holder back according to the item's class, so the type numbers in those two methods must stay in
 * step. Message holders receive the weakly held ChatCallbacks, and a map from QuickBlox id to User
 * is kept for lookups through getUser.
 */
package com.synelix.vume.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.adapters.holders.DateHeaderViewHolder;
import com.synelix.vume.callbacks.ChatCallbacks;
import com.synelix.vume.callbacks.TimestampProvider;
import com.synelix.vume.chat.BaseMessageViewHolder;
import com.synelix.vume.chat.IncomingMessageViewHolder;
import com.synelix.vume.chat.OutgoingMessageViewHolder;
import com.synelix.vume.chat.SystemMessageViewHolder;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.chat.dialog.DialogTracker;
import com.synelix.vume.chat.dialog.MessageItem;
import com.synelix.vume.models.user.User;
import com.quickblox.chat.model.QBChatMessage;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list passed in is stored as is, without a copy, so inserts made by addItem also appear
     * in the caller's list.
     */
    private List<TimestampProvider> items;
    private WeakReference<ChatCallbacks> listener;
    /**
     * Keyed by the numeric form of each user's QuickBlox id; filled only by setUsers.
     */
    private SparseArray<User> usersById = new SparseArray<>();

    public ChatItemAdapter(WeakReference<ChatCallbacks> listener, List<TimestampProvider> items) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Items already present (by equals) are skipped, so the same item delivered twice never makes
     * two rows. With three items, a bottom insert goes to index 3 and notifies position 3, while a
     * top insert goes to index 0 and pushes the rest down.
     */
    public void addItem(TimestampProvider item, boolean addAtBottom) {
        if (!items.contains(item)) {
            items.add(addAtBottom ? items.size() : 0, item);
            if (addAtBottom) {
                notifyItemInserted(items.size() - 1);
            } else {
                notifyItemInserted(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        TimestampProvider item = items.get(position);

        if (item instanceof DialogTracker) {
            return 1; // heading item
        }

        // A message without the senderIdentityId property is a system row (type 2). Otherwise it
        // is incoming (3) when its sender id is set and differs from the session's QuickBlox id,
        // and outgoing (4) when the ids match or the sender id is null.
        if (item instanceof MessageItem) {
            QBChatMessage message = ((MessageItem) item).getMessage();
            if (message != null) {
                if (!message.getProperties().containsKey("senderIdentityId")) {
                    return 2;
                }

                boolean themMessage = message.getSenderId() != null && !message.getSenderId().equals(SessionManager.getInstance().getQbId());
                return themMessage ? 3 : 4;
            }
        }

        // Items of any other class, and messages with a null payload, fall back to the default
        // type, which onCreateViewHolder maps to a blank row.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TimestampProvider item = items.get(position);
        if (item instanceof DialogTracker) {
            ((DateHeaderViewHolder)holder).bind((DialogTracker) item);
        } else if (item instanceof MessageItem) {
            ((BaseMessageViewHolder)holder).bind((MessageItem) item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1: return new DateHeaderViewHolder(inflater.inflate(DateHeaderViewHolder.getLayoutResId(), parent, false));
            case 2: return new SystemMessageViewHolder(inflater.inflate(SystemMessageViewHolder.getLayoutId(), parent, false), listener);
            case 3: return new IncomingMessageViewHolder(inflater.inflate(IncomingMessageViewHolder.getLayoutId(), parent, false), listener);
            case 4: return new OutgoingMessageViewHolder(inflater.inflate(OutgoingMessageViewHolder.getLayoutId(), parent, false), listener);
        }

        // Any type other than 1 to 4 gets an empty View, so the list still has a row to lay out.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }

    /**
     * A null list leaves the map as it was; otherwise the map is rebuilt from scratch. Null users
     * and users with a null QuickBlox id are skipped. An id of "12345" is stored under key 12345,
     * and a non-numeric id makes Integer.parseInt throw NumberFormatException.
     */
    public void setUsers(List<User> users) {
        if (users != null) {
            usersById.clear();
            for (User u : users) {
                if (u != null && u.getQbId() != null) { usersById.put(Integer.parseInt(u.getQbId()), u); }
            }
        }
    }

    public User getUser(Integer qbId) {
        // A null id, or one whose indexOfKey is negative because it is absent, gives null.
        if (qbId != null && usersById.indexOfKey(qbId) > -1) { return usersById.get(qbId); }
        return null;
    }
}
