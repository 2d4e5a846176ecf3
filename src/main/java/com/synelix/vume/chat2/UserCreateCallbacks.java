/*
 * Loader callbacks for creating a user record: builds a UserCreateTask from the Bundle and hands
 * the DDBUserResult to the owning UserLoader as an error or a user. UserLoader then notifies the
 * pending callback and destroys the loader.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.network.ddb.records.DDBUserResult;
import com.synelix.vume.network.ddb.tasks.UserCreateTask;

import timber.log.Timber;

class UserCreateCallbacks implements LoaderManager.LoaderCallbacks {

  final UserLoader userLoader;

  UserCreateCallbacks(UserLoader userLoader) {
    this.userLoader = userLoader;
  }

  @NonNull
  @Override
  public Loader<DDBUserResult> onCreateLoader(int id, Bundle args) {

    // The Bundle is passed on unchanged; UserLoader puts the new User under "updated_user".
    return new UserCreateTask(args);
  }

  @Override
  public void onLoadFinished(@NonNull Loader loader, Object data) {

    DDBUserResult result = (DDBUserResult) data;

    if (result.isError()) {
      this.userLoader.deliverError(loader.getId(), result.getError());
    } else {
      this.userLoader.deliverUser(result.getUser(), loader.getId());
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader loader) {
    Timber.i("UserQuery was reset.");
  }
}
