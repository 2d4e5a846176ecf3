/*
 * Shows the base adapter's users in FollowUserViewHolder rows, which are built with the base click
 * listener, and keeps a separate list of selection strings.
 */
package com.synelix.vume.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.adapters.holders.FollowUserViewHolder;
import com.synelix.vume.models.user.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserFilterAdapter extends BaseUserAdapter {
    private final List<String> selections = new ArrayList<>();

    public UserFilterAdapter(List users, WeakReference listener) {
        super(users, listener);
    }

    /**
     * Copies the given strings into the existing list, replacing earlier selections; no refresh is
     * triggered.
     */
    public void setSelections(@NonNull List<String> newSelections) {
        selections.clear();
        selections.addAll(newSelections);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((FollowUserViewHolder) holder).bind(
            (User) users.get(position)
        );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return FollowUserViewHolder.create(parent, listener);
    }
}
