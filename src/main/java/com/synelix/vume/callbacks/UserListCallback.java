/*
 * Single callback receiving a loaded list of User objects.
 */
package com.synelix.vume.callbacks;

import com.synelix.vume.models.user.User;

import java.util.List;

public interface UserListCallback {

	void onUsersLoaded(List<User> result);

}
