/*
 * Redraws one user's row in a likes list after a follow change succeeds; start and failure do
 * nothing.
 */
package com.synelix.vume.fragments.watch;

import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;

class FollowChangeListener implements FollowChangeCallback {
    final BaseLikesFragment outerFragment;
    final User user;

    FollowChangeListener(BaseLikesFragment outerFragment, User user) {
        this.outerFragment = outerFragment;
        this.user = user;
    }

    @Override
    public void onFollowChangeStarted(boolean follow) {
    }

    @Override
    public void onFollowChangeSuccessful(String followed, boolean follow) {
        // Looks the user up in the currently shown list at callback time, since filtering may have
        // moved or removed the row after the tap. A result of -1 means nothing is redrawn.
        int position = this.outerFragment.filteredUsers.indexOf(this.user);
        if (position >= 0) {
            this.outerFragment.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onFollowChangeFailed(String followed, boolean follow) {
    }
}
