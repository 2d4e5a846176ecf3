/*
 * Shows user search results with a follow or unfollow button on each row, based on a list of
 * followed identity ids supplied through setFollowedIds. Each bind attaches a new
 * FollowClickListener that weakly holds the loader, that same followed-id list, the user and the
 * holder. A click asks the FollowLoader to flip the follow state and passes the listener in as the
 * progress callback. The callbacks swap the button for a spinner while a request runs, then update
 * the shared list and the button image on success, so later binds show the new state.
 */
package com.synelix.vume.adapters;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.FollowSeparatorViewHolder;
import com.synelix.vume.callbacks.ViewClickCallback;
import com.synelix.vume.chat2.FollowLoader;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class FindPeopleAdapter extends BaseUserAdapter<FollowSeparatorViewHolder> {
    private WeakReference<FollowLoader> listener2;
    /**
     * Shared by reference with every FollowClickListener, which adds or removes ids on success;
     * setFollowedIds refills it in place so those references stay valid.
     */
    private List<String> followedIds = new ArrayList<>();
    /**
     * Read once at construction; the row for this identity hides its follow button.
     */
    private String currentUserId;

    FindPeopleAdapter(List<User> users, WeakReference<ViewClickCallback> listener, @Nullable FollowLoader listener2) {
        super(users, listener);
        this.listener2 = new WeakReference<>(listener2);
        this.currentUserId = SessionManager.getInstance().getIdentityId();
    }

    @Override
    public void onBindViewHolder(FollowSeparatorViewHolder holder, int position) {
        User user = users.get(position);
        holder.getAvatar().setUser(user);
        holder.getNameView().setText(user.getUsername());
        holder.getBioView().setText(user.getBio());

        View imageView = holder.getFollowButton();
        User currentUser = users.get(position);

        // A followed user shows the unfollow image, and anyone else shows the follow image.
        int image = followedIds.contains(currentUser.getIdentityId()) ? R.drawable.ic_unfollow_enabled : R.drawable.ic_follow_enabled;
        imageView.setBackgroundResource(image);
        holder.getLoadingProgress().setVisibility(View.INVISIBLE);
        imageView.setVisibility(TextUtils.equals(currentUserId, currentUser.getIdentityId()) ? View.GONE : View.VISIBLE);
        // The tag records which user the button currently shows, so a late success callback can
        // tell whether the row was rebound.
        imageView.setTag(currentUser.getIdentityId());

        // A new listener is made on each bind, so a recycled holder's button acts on its current
        // user.
        imageView.setOnClickListener(new FollowClickListener(listener2, followedIds, currentUser, holder));
    }

    public void setFollowedIds(@NonNull List<String> newFollowedIds) {
        followedIds.clear();
        followedIds.addAll(newFollowedIds);
    }

    private static class FollowClickListener implements View.OnClickListener, FollowChangeCallback {
        private WeakReference<FollowLoader> listener;
        private WeakReference<List<String>> followedIds;
        private WeakReference<User> user;
        private WeakReference<FollowSeparatorViewHolder> holder;

        /**
         * The FollowLoader reference is kept as given, and the other three are wrapped in new weak
         * references, so this listener does not by itself keep the list, the user or the holder
         * alive.
         */
        FollowClickListener(WeakReference<FollowLoader> listener, List<String> followedIds, @NonNull User u, @NonNull FollowSeparatorViewHolder holder) {
            this.listener = listener;
            this.followedIds = new WeakReference<>(followedIds);
            this.user = new WeakReference<>(u);
            this.holder = new WeakReference<>(holder);
        }

        @Override
        public void onClick(View view) {
            // Does nothing once the user or the id list has been collected.
            if (user.get() == null || followedIds.get() == null) {
                return;
            }
            User u = user.get();
            // The current list decides the state, and it seeds the user's own flag only when that
            // flag is still null.
            boolean followed = followedIds.get().contains(u.getIdentityId());
            if (u.isInFollowList() == null) {
                u.setIsInFollowList(followed);
            }

            if (listener.get() != null) {
                // Asks for the opposite state: a followed user is unfollowed and the reverse. If
                // the loader is gone, no request is made.
                listener.get().setFollowing(!followed, u, this);
            }
        }

        @Override
        public void onFollowChangeFailed(String unfollowedId, boolean following) {
            if (holder.get() != null) {
                View progress = holder.get().getLoadingProgress();
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }

                View followButton = holder.get().getFollowButton();
                if (followButton != null) {
                    followButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFollowChangeStarted(boolean following) {
            if (holder.get() != null) {
                View followButton = holder.get().getFollowButton();
                if (followButton != null) {
                    followButton.setVisibility(View.GONE);
                }

                View progress = holder.get().getLoadingProgress();
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFollowChangeSuccessful(String newFollowId, boolean following) {
            // All three references must still be alive; if the holder is gone, neither the user's
            // flag nor the followed list is updated.
            if (user.get() != null && followedIds.get() != null && holder.get() != null) {
                User u = user.get();
                List<String> followed = followedIds.get();

                FollowSeparatorViewHolder holder = this.holder.get();
                u.setIsInFollowList(following);
                // Following adds the id to the shared list and unfollowing removes it, so the next
                // bind of any row reflects the change.
                if (following) {
                    followed.add(newFollowId);
                } else {
                    followed.remove(newFollowId);
                }
                int image = following ? R.drawable.ic_unfollow_enabled : R.drawable.ic_follow_enabled;

                // The holder may have been rebound to another user since the request began.
                Object shownId = holder.getFollowButton().getTag();
                if (!(shownId instanceof String) || !TextUtils.equals((String) shownId, u.getIdentityId())) {
                    return;
                }
                holder.getFollowButton().setBackgroundResource(image);

                View progress = holder.getLoadingProgress();
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }

                View followButton = holder.getFollowButton();
                if (followButton != null) {
                    followButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
