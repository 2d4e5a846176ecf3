/*
 * Loads, creates and updates user records through the base loader machinery, with the caller's
 * UserLoadedCallback as the pending object. Three callback classes report back through deliverUser
 * and deliverError. Detail loads first serve a cached copy from UserStorage, then the loader
 * result. Each non-null loaded user is saved to storage, and also to the session when it is the
 * signed-in identity. Follow changes and follow checks are handed to a lazily created FollowLoader
 * on the same LoaderManager, which release also tears down.
 */
package com.synelix.vume.chat2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.network.ddb.tasks.UserDetailsLoadTask;
import com.synelix.vume.network.ddb.tasks.callbacks.UserLoadedCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.CheckFollowCallback;
import com.synelix.vume.network.ddb.tasks.callbacks.follow.FollowChangeCallback;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.LocationProvider;
import com.quickblox.core.model.QBEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserLoader extends BaseLoaderManager {

  /**
   * Created on first use with the manager current at that moment; a later setManager on this
   * object does not reach it.
   */
  private FollowLoader followManager;

  /**
   * Identity ids with an update in flight. UserUpdateCallbacks removes the id when the update
   * finishes, and until then a second update for that id is ignored.
   */
  List<String> pendingUpdates = new ArrayList<>();

  public UserLoader(LoaderManager manager) {
    super(manager);
  }

  @Override
  public void release() {
    // Also releases the nested follow loader, so its manager and pending callbacks are dropped
    // along with this one's.
    super.release();

    if (followManager != null) {
      followManager.release();
      followManager = null;
    }
  }

  public void loadUser(@NonNull final String identityId,
    @NonNull final UserLoadedCallback callback,
    boolean forceLoad,
    boolean refresh) {

    // Same as loadUserDetails without a follow-check callback.
    this.loadUserDetails(identityId, callback, null, forceLoad, refresh);
  }

  public void createUserRecord(final String identityId,
    final String email,
    final UserLoadedCallback callback) {

    // Without a Cognito username no record is created and the callback is never called.
    final String userUUID = CognitoClientManager.getInstance().getUsername();

    if (TextUtils.isEmpty(userUUID)) {
      return;
    }

    final User user = new User();

    // The username is the part of the email before the first "@". It is the whole email when there
    // is no "@", or empty when email is null.
    String emailUsername = "";

    if (email != null) {
      emailUsername = email;

      final int at = email.indexOf("@");

      if (at != -1) {
        emailUsername = email.substring(0, at);
      }
    }

    user.setUsername(emailUsername);
    user.setIdentityId(identityId);

    user.setBio("");
    user.setCity("");

    // A missing country code is stored as an empty string rather than null.
    String country = LocationProvider.getInstance().getCountryCode();

    if (country == null) {
      country = "";
    }

    user.setCountry(country);

    user.setCreatedAt(KeyboardUtils.currentDate());
    user.setLastInsertedAt(Long.valueOf(KeyboardUtils.getCurrentTimestamp()).doubleValue());
    user.setQbValidUser(1);
    user.setUserUUID(userUUID);

    // The chat id is set only when a session entity with a non-null id exists.
    final QBEntity entity = SessionManager.getInstance().getQbUser();

    if (entity != null && entity.getId() != null) {
      user.setQbId(String.valueOf(entity.getId()));
    }

    final Bundle args = new Bundle();
    args.putParcelable("updated_user", user);

    // forceLoad is true, so per the base class an existing loader with this id is reused rather
    // than restarted.
    startLoader(20, args, new UserCreateCallbacks(this), callback,
      true);
  }

  public void updateUser(User updatedUser, UserLoadedCallback callback) {

    // A second update for the same identity, started while one is in flight, is dropped and its
    // callback is never called.
    if (pendingUpdates.contains(updatedUser.getIdentityId())) {
      return;
    }

    pendingUpdates.add(updatedUser.getIdentityId());

    final Bundle args = new Bundle();
    args.putParcelable("updated_user", updatedUser);

    String identityId = updatedUser.getIdentityId();

    startLoader(19, args, new UserUpdateCallbacks(this, identityId),
      callback, true);

    // A follow check runs for the same user with no callback; it is skipped when that user is the
    // signed-in identity.
    checkFollowing(updatedUser.getIdentityId(), null);
  }

  /**
   * The follow loader is created on demand and bound to the manager current at that moment.
   */
  public void setFollowing(boolean follow, User userToFollow, FollowChangeCallback callback) {

    if (this.followManager == null) {
      this.followManager = new FollowLoader(this.manager);
    }

    if (follow) {
      this.followManager.follow(callback, userToFollow);
    } else {
      this.followManager.unfollow(callback, userToFollow);
    }
  }

  private void checkFollowing(String identityId,
    CheckFollowCallback callback) {
    // The signed-in user is never checked for following themselves.
    if (TextUtils.equals(SessionManager.getInstance().getIdentityId(), identityId)) {
      return;
    }

    if (this.followManager == null) {
      this.followManager = new FollowLoader(this.manager);
    }

    this.followManager.checkFollow(identityId, callback);
  }

  public void loadUserDetails(@NonNull final String identityId,
    @NonNull final UserLoadedCallback callback,
    CheckFollowCallback followCallback,
    boolean forceLoad, boolean refresh) {

    // refresh is passed to the storage lookup. A cached user is reported at once with the flag
    // true, and the loader result follows with false, so the callback can be called twice.
    User cachedUser = UserStorage.getUser(identityId, refresh);

    if (callback != null && cachedUser != null) {
      callback.onUserLoaded(cachedUser, true);
    }

    Bundle args = UserDetailsLoadTask.createArgs(identityId);

    // forceLoad comes from the caller here, unlike create and update, which always pass true.
    startLoader(18, args, new UserDetailsCallbacks(this), callback,
      forceLoad);

    checkFollowing(identityId, followCallback);
  }

  void deliverUser(User user, int loaderId) {
    if (user != null) {
      // The session user is replaced only when the loaded user is the signed-in identity.
      if (TextUtils.equals(SessionManager.getInstance().getIdentityId(), user.getIdentityId())) {
        SessionManager.getInstance().setUser(user);
      }

      UserStorage.saveUsers(Collections.singletonList(user));
    }

    // A null user still reaches the callback, as onUserLoaded(null, false).
    UserLoadedCallback callback = (UserLoadedCallback) getPending(loaderId);

    if (callback != null) {
      callback.onUserLoaded(user, false);
    }

    // Destroying the loader means the next start with this id creates a fresh task instead of
    // reusing the old result.
    this.manager.destroyLoader(loaderId);
  }

  void deliverError(int loaderId, Exception error) {
    // Errors are not cached: only the callback is told, then the loader is destroyed.
    UserLoadedCallback callback = (UserLoadedCallback) getPending(loaderId);

    if (callback != null) {
      callback.onErrorLoadingUser(error);
    }

    this.manager.destroyLoader(loaderId);
  }
}
