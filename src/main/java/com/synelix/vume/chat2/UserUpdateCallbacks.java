/*
 * Loader callbacks for a user update: read the User from the "updated_user" Bundle entry and run a
 * UserUpdateTask with it. The returned User goes to UserLoader.deliverUser, and the identity is
 * then cleared from the loader's pending-update list so a later update can start.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.UserUpdateTask;

import timber.log.Timber;

class UserUpdateCallbacks implements LoaderManager.LoaderCallbacks {

  /**
   * Kept from onCreateLoader so the finish handler knows which identity id to clear.
   */
  private User user;

  final UserLoader outer;
  final String identityId;

  UserUpdateCallbacks(UserLoader outer, String identityId) {
    this.outer = outer;
    this.identityId = identityId;
  }

  @NonNull
  @Override
  public Loader<User> onCreateLoader(int id, Bundle args) {
    this.user = args.getParcelable("updated_user");

    if (this.user == null) {
      new IllegalArgumentException(" not found user object in bundle by key updated_user");
    }

    return new UserUpdateTask(this.user);
  }

  @Override
  public void onLoadFinished(@NonNull Loader loader, Object data) {
    User user = (User) data;

    this.outer.deliverUser(user, loader.getId());

    // Falls back to the id given at construction when no user was found in the Bundle; either way
    // the id is removed after deliverUser.
    if (this.user == null) {
      this.outer.pendingUpdates.remove(this.identityId);
    } else {
      this.outer.pendingUpdates.remove(this.user.getIdentityId());
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader loader) {
    Timber.i("UserUpdate was reset.");
  }
}
