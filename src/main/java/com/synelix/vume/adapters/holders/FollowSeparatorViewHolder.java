/*
 * Extends the user row with a follow button, its loading indicator and a separator line; follow
 * clicks go to the inherited onClick handler.
 */
package com.synelix.vume.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.ViewClickCallback;

import java.lang.ref.WeakReference;

public class FollowSeparatorViewHolder extends UserViewHolder {
    private ProgressBar loadingProgress;
    private ImageView followButton;
    private View separatorView;

    public FollowSeparatorViewHolder(View itemView, WeakReference<ViewClickCallback> listenerRef) {
        super(itemView, listenerRef);
        loadingProgress = itemView.findViewById(R.id.follow_button_loading);
        followButton = itemView.findViewById(R.id.follow_button);
        separatorView = itemView.findViewById(R.id.separator);
        // The separator starts hidden on every new holder, and only showSeparator makes it
        // visible; nothing in this class hides it again.
        separatorView.setVisibility(View.GONE);
        followButton.setOnClickListener(this);
    }

    public ImageView getFollowButton() {
        return followButton;
    }

    public ProgressBar getLoadingProgress() {
        return loadingProgress;
    }

    public void showSeparator() {
        separatorView.setVisibility(View.VISIBLE);
    }
}
