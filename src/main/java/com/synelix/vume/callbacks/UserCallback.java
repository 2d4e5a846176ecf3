/*
 * Delivers the whole result of a batch user lookup in one call.
 */
package com.synelix.vume.callbacks;

import com.synelix.vume.models.user.User;

import java.util.Map;

/**
 * Receives users looked up by identity id, keyed by identity id; ids not found are absent.
 */
public interface UserCallback {

    void onUsersLoaded(Map<String, User> users);
}
