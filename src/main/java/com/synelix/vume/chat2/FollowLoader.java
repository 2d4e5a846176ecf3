/*
 * Issues follow, unfollow, follow-check and follower-list requests through the base loader
 * machinery. Each kind of request uses its own fixed loader id, with the caller's callback stored
 * as the pending object. The callback objects are built with this instance as an argument. Follow,
 * unfollow and follow-check always pass forceLoad true, so per the base class an existing loader
 * with the same id is reused rather than restarted; the list loads let the caller choose.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.synelix.vume.callbacks.UserListCallback;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.CheckFollowCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowersCallback;

public class FollowLoader extends BaseLoaderManager {

  public FollowLoader(LoaderManager manager) {
    super(manager);
  }

  /**
   * Both helpers key the change on the target's identity id and differ only in the boolean passed,
   * which is true for follow.
   */
  @NonNull
  private LoaderManager.LoaderCallbacks followCallbacks(@NonNull User user) {
    final String identityId = user.getIdentityId();

    return new FollowChangeLoaderCallbacks(this, identityId, true, user);
  }

  @NonNull
  private LoaderManager.LoaderCallbacks unfollowCallbacks(@NonNull User user) {
    final String identityId = user.getIdentityId();

    return new FollowChangeLoaderCallbacks(this, identityId, false, user);
  }

  /**
   * The identity id goes both to the callbacks and into the Bundle under "identityId". The
   * callback may be null (UserLoader passes null after an update), and getPending then yields null
   * for this id.
   */
  public void checkFollow(String identityId, CheckFollowCallback callback) {

    final LoaderManager.LoaderCallbacks loaderCallbacks =
      new CheckFollowLoaderCallbacks(this, identityId);

    Bundle args = new Bundle();
    args.putString("identityId", identityId);
    startLoader(21, args, loaderCallbacks, callback, true);
  }

  /**
   * Variants without a callback store null as the pending object, so nothing comes back through
   * the base-class lookup.
   */
  public void unfollow(User userToFollow) {
    this.startLoader(23, unfollowCallbacks(userToFollow), null, true);
  }

  public void unfollow(FollowChangeCallback callback, User userToFollow) {
    this.startLoader(23, unfollowCallbacks(userToFollow), callback,
      true);
  }

  public void follow(User userToFollow) {
    this.startLoader(22, followCallbacks(userToFollow), null, true);
  }

  public void follow(FollowChangeCallback callback, User userToFollow) {
    this.startLoader(22, followCallbacks(userToFollow), callback, true);
  }

  /**
   * Routes to follow or unfollow with the same callback.
   */
  public void setFollowing(boolean follow, User userToFollow, FollowChangeCallback callback) {
    if (follow) {
      follow(callback, userToFollow);
    } else {
      unfollow(callback, userToFollow);
    }
  }

  /**
   * A new callbacks object carrying the owner and page is built per call, but all pages share one
   * loader id. A second page request therefore replaces the pending callback of the first.
   */
  public void loadFollowPage(String ownerId, int page, UserListCallback callback,
    boolean forceLoad) {
    final LoaderManager.LoaderCallbacks loaderCallbacks =
      new FollowersUsersLoaderCallbacks(this, ownerId, page);

    startLoader(28, loaderCallbacks, callback, forceLoad);
  }

  /**
   * Uses a different id from the paged list, so the two loads do not overwrite each other's
   * pending callback.
   */
  public void loadFollowers(FollowersCallback callback, boolean forceLoad) {
    final LoaderManager.LoaderCallbacks loaderCallbacks = new FollowersIdsLoaderCallbacks(this);
    startLoader(26, loaderCallbacks, callback, forceLoad);
  }
}
