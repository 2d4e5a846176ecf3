/*
 * Delivers a user that may be null, together with a cached flag, or else the exception raised
 * while loading the user.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import androidx.annotation.Nullable;

import com.synelix.vume.models.user.User;

public interface UserLoadedCallback {
    void onUserLoaded(@Nullable User user, boolean cached);

    void onErrorLoadingUser(Exception exc);
}
