/*
 * Loader callbacks for fetching a user's details: builds a UserDetailsLoadTask from the Bundle
 * made by UserDetailsLoadTask.createArgs. The resulting DDBUserResult goes to
 * UserLoader.deliverError or deliverUser, which notify the pending callback and destroy the
 * loader.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synelix.vume.network.ddb.records.DDBUserResult;
import com.synelix.vume.network.ddb.tasks.UserDetailsLoadTask;

import timber.log.Timber;

class UserDetailsCallbacks implements LoaderManager.LoaderCallbacks {

  final UserLoader userLoader;

  UserDetailsCallbacks(UserLoader userLoader) {
    this.userLoader = userLoader;
  }

  @NonNull
  @Override
  public Loader<DDBUserResult> onCreateLoader(int id, Bundle args) {
    return new UserDetailsLoadTask(args);
  }

  @Override
  public void onLoadFinished(@NonNull Loader loader, Object data) {

    DDBUserResult result = (DDBUserResult) data;

    // Error and success use the same loader id, so deliverError and deliverUser find the same
    // pending callback.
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
