/*
 * Passes a non-empty user map to the settings view, then sets the title hint from the username of
 * the first user; null or empty maps do nothing.
 */
package com.synelix.vume.views;

import com.synelix.vume.callbacks.UserCallback;
import com.synelix.vume.models.user.User;

import java.util.Map;

class UserMapListener implements UserCallback {
    final StreamSettingsView owner;

    UserMapListener(StreamSettingsView StreamSettingsRootView) {
        this.owner = StreamSettingsRootView;
    }

    @Override
    public void onUsersLoaded(Map<String, User> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        // Which user comes first depends on the map's iteration order.
        User user = users.values().iterator().next();
        this.owner.onUsersLoaded(users);
        this.owner.titleEdit.setHint(this.owner.formatHint(this.owner.hintRes, user.getUsername()));
    }
}
