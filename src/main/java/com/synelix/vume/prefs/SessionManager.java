/*
 * Keeps the signed-in user's session on the device: credentials, identity id, user and QuickBlox
 * user models, push token, caches and a media sharing queue, all held in one lazily created
 * PreferenceStore. Objects are turned into JSON with Gson. The email, password, identity id,
 * follower cache, liked users and sharing queue go through AppUtils encryption before storage and
 * are decrypted on read. Writes to the user and QuickBlox models are mirrored into AccountManager
 * user data on an account named by the stored email, so the mirror happens only after
 * setCredentials has stored an email. logout shuts down chat, push, notifications and background
 * work, then clears the identity.
 */
package com.synelix.vume.prefs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.work.WorkManager;

import com.apptimize.Apptimize;
import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.model.auth.AuthType;
import com.synelix.vume.chat3.QuickBloxUserHelper;
import com.synelix.vume.chat4.MessageLinks;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.auth.CognitoClientManager;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.CacheManager;
import com.synelix.vume.utils.ErrorReporter;
import com.synelix.vume.utils.GsonUtil;
import com.synelix.vume.utils.SiftUtils;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.SubscribePushStrategy;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.model.QBUser;

import io.branch.referral.Branch;

import logging.core.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;

@Instrumented
public class SessionManager {

  private static final Gson gson = GsonUtil.getGson();
  /**
   * Null until the first getPreferences call, which builds it from the application instance.
   */
  private PreferenceStore preferences;

  /**
   * The holder class is initialized only on the first call, and class initialization runs once, so
   * every caller gets the same instance.
   */
  public static SessionManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private PreferenceStore getPreferences() {
    if (preferences == null) {
      preferences = new PreferenceStore(VuMeApplication.Companion.getInstance());
    }
    return preferences;
  }

  /**
   * Null or empty input returns an empty string without calling AppUtils.encrypt. A cleared field
   * is therefore stored as empty and decrypts back to empty.
   */
  private String encryptValue(String value) {
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    return AppUtils.encrypt(value);
  }

  private String decryptValue(String value) {
    if (TextUtils.isEmpty(value)) {
      return "";
    }
    return AppUtils.decrypt(value);
  }

  /**
   * Returns null when no email is stored, or when the Account constructor rejects the name or type
   * with IllegalArgumentException. Callers then skip the AccountManager mirror.
   */
  @Nullable
  private Account getAccount() {
    Account account;

    try {
      String accountName = getUserEmail();
      if (TextUtils.isEmpty(accountName)) {
        return null;
      }

      String packageName = VuMeApplication.Companion.getInstance().getString(R.string.account_type);
      account = new Account(accountName, packageName);
    } catch (IllegalArgumentException ignored) {
      return null;
    }

    return account;
  }

  /**
   * Writes the same JSON to the preference and, when an account resolves, to its
   * quickblox_user_model_key user data. A null user clears both.
   */
  public void setQbUser(QBUser user) {
    AccountManager accountManager = VuMeApplication.Companion.getInstance().getAccountManager();
    Account account = getAccount();

    if (user == null) {
      getPreferences().getQbUserModel().set(null);
      if (accountManager != null && account != null) {
        accountManager.setUserData(account, "quickblox_user_model_key", null);
      }
    } else {
      getPreferences().getQbUserModel().set(gson.toJson(user));
      if (accountManager != null && account != null) {
        accountManager.setUserData(account, "quickblox_user_model_key", gson.toJson(user));
      }
    }
  }

  /**
   * Gson returns null for a null or empty string, so when nothing is stored this yields null
   * rather than throwing.
   */
  public QBUser getQbUser() {
    return gson.fromJson(getPreferences().getQbUserModel().get(), QBUser.class);
  }

  /**
   * Reads, edits and rewrites the whole queue. List.remove drops only the first element equal to
   * item, and when no element matches, the unchanged queue is still written back.
   */
  public void removeSharingItem(MessageLinks item) {
    List<MessageLinks> sharingQueue = getSharingQueue();
    sharingQueue.remove(item);
    saveSharingQueue(sharingQueue);
  }

  @SuppressWarnings("unchecked")
  public List<User> getFollowers() {
    Type type = new TypeToken<List<User>>(){}.getType();

    // Decrypts and then parses. An empty cache gives null, and malformed JSON throws
    // JsonSyntaxException to the caller because nothing here catches it.
    return gson.fromJson(decryptValue(getPreferences().getFollowersCache().get()), type);
  }

  public String getPushRegistrationToken() {
    return getPreferences().getPushRegistrationToken().get();
  }

  public String getQbId() {
    return getPreferences().getQbId().get();
  }

  /**
   * Null unless Cognito reports the user as signed in and the stored id parses. For example,
   * "1234" returns 1234, while "12a" is logged and returns null.
   */
  @Nullable
  public Integer getQbIdAsInt() {
    if (!CognitoClientManager.getInstance().isSignedIn()) {
      return null;
    }

    try {
      String qbId = getQbId();
      if (!TextUtils.isEmpty(qbId)) {
        return Integer.parseInt(qbId);
      }
    } catch (NumberFormatException e) {
      Logger.logError(e);
    }
    return null;
  }

  /**
   * Never returns null: empty storage parses to null and becomes a new empty list, and malformed
   * JSON is reported and also becomes an empty list. The add, set and remove methods change this
   * returned list and save it back.
   */
  @SuppressWarnings("unchecked")
  public ArrayList<MessageLinks> getSharingQueue() {
    try {
      Type type = new TypeToken<ArrayList<MessageLinks>>(){}.getType();

      ArrayList<MessageLinks> links =
          gson.fromJson(decryptValue(getPreferences().getMediaSharingQueue().get()), type);
      if (links == null) {
        return new ArrayList<>();
      }
      return links;
    } catch (JsonSyntaxException e) {
      ErrorReporter.logException(e);
      return new ArrayList<>();
    }

  }

  public int getUnreadMessagesCount() {
    return getPreferences().getUnreadMessagesCount().get();
  }

  /**
   * The user model is stored as plain JSON, not encrypted. The result is null when nothing is
   * stored.
   */
  public User getUser() {
    return gson.fromJson(getPreferences().getUserModel().get(), User.class);
  }

  public String getUserEmail() {
    return decryptValue(getPreferences().getUserEmail().get());
  }

  public String getUserPassword() {
    return decryptValue(getPreferences().getUserPassword().get());
  }

  public String getUserUuid() {
    User user = getUser();

    if (user == null) {
      return null;
    }

    return user.getUserUUID();
  }

  public boolean isAutoPhotoUploadsOn() {
    // Passes true as the fallback to getOrDefault, unlike the false default declared in
    // PreferenceStore. The next two getters do the same.
    return getPreferences().isAutoPhotoUploadsOn().getOrDefault(true);
  }

  public boolean isCellularUploadsOn() {
    return getPreferences().isCellularUploadsOn().getOrDefault(true);
  }

  public boolean isNeedToShowShareAlert() {
    return getPreferences().isNeedToShowShareAlert().getOrDefault(true);
  }

  /**
   * True only when all five conditions hold: the stored auth type string equals AuthType.EMAIL's
   * value, the identity id and qbId are non-empty, the user model parses, and the user-pool flag
   * is set. Any other stored auth type string counts as NONE.
   */
  public boolean isLoggedIn() {
    AuthType authType =
        TextUtils.equals(getPreferences().getAuthenticationType().get(), AuthType.EMAIL.getValue()) ?
            AuthType.EMAIL : AuthType.NONE;
    return
        authType != AuthType.NONE
            && !TextUtils.isEmpty(getIdentityId())
            && getUser() != null
            && !TextUtils.isEmpty(getQbId())
            && getPreferences().isUsingUserPool().get();
  }

  /**
   * Shuts down PubNub, caches, user tables, notifications, QuickBlox chat and pushes before
   * clearing stored identity. The stored email is not cleared, so getAccount still resolves and
   * setUser(null) and setQbUser(null) also clear the AccountManager mirror.
   */
  public void logout() {
    VuMeApplication.Companion.getInstance().unsubscribeFromPubNub();
    CacheManager.getInstance().clear();
    UserStorage.clearUserTables();
    NotificationManager notificationManager = (NotificationManager) VuMeApplication.Companion.getInstance()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.cancelAll();
      // deleteNotificationChannel exists only from API 26, so older devices only have their
      // notifications cancelled.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        notificationManager.deleteNotificationChannel(AppUtils.getString(R.string.vume_notifications_channel_id)) ;
      }
    }
    Logger.log("QB logout");
    ErrorReporter.logEvent("QuickBloxWorker", "QB logout");
    QBChatService chatService = QBChatService.getInstance();
    if (!chatService.isLoggedIn()) {
      ErrorReporter.logEvent("QuickBloxWorker", "Log out chat success");
    }
    // A NotConnectedException thrown by logout is logged and swallowed, so logout carries on. In
    // that case destroy is skipped.
    try {
      ErrorReporter.logEvent("QuickBloxWorker", "Log out chat");
      chatService.logout();
      chatService.destroy();
    } catch (SmackException.NotConnectedException e) {
      Logger.log(e);
      ErrorReporter.logEvent("QuickBloxWorker", String.format("Log out chat: %s", e.getMessage()));
    }

    SubscribeService.unSubscribeFromPushes(VuMeApplication.Companion.getInstance());
    // After this device is unsubscribed, QuickBlox push is switched off and its subscribe strategy
    // set to NEVER.
    QBSettings.getInstance().setEnablePushNotification(false);
    QBSettings.getInstance().setSubscribePushStrategy(SubscribePushStrategy.NEVER);

    setQbUser(null);
    getPreferences().getQbId().set(null);
    setAuthenticationType(AuthType.NONE);
    setUser(null);
    setQbUser(null);
    // Deleting this flag is enough on its own to make isLoggedIn return false.
    getPreferences().isUsingUserPool().delete();
    // Cancels all of the app's WorkManager work, including jobs still queued.
    WorkManager.getInstance(VuMeApplication.Companion.getInstance()).cancelAllWork();
    Bugsnag.getClient().clearUser();
  }

  /**
   * Sets the final flag that isLoggedIn requires. logout deletes it.
   */
  public void markUsingUserPool() {
    getPreferences().isUsingUserPool().set(true);
  }

  public String getIdentityId() {
    return decryptValue(getPreferences().getIdentityId().get());
  }

  /**
   * Parses the decrypted string written by setLikedUsers as a list of User. Empty storage gives
   * null.
   */
  public List<User> getLikedUsers() {
    return new Gson().fromJson(decryptValue(getPreferences().getLikedUsersJson().get()),
        new TypeToken<List<User>>(){}.getType());
  }

  /**
   * Serializes with the explicit list type and then encrypts. getSharingQueue reverses both steps.
   */
  private void saveSharingQueue(List<MessageLinks> items) {
    Type type = new TypeToken<ArrayList<MessageLinks>>(){}.getType();
    getPreferences().getMediaSharingQueue().set(encryptValue(gson.toJson(items, type)));
  }

  public void setPushRegistrationToken(String token) {
    getPreferences().getPushRegistrationToken().set(token);
  }

  public void setNeedToShowShareAlert(boolean shouldShowAlert) {
    getPreferences().isNeedToShowShareAlert().set(shouldShowAlert);
  }

  public void setCellularUploadsOn(boolean isOn) {
    getPreferences().isCellularUploadsOn().set(isOn);
  }

  /**
   * A null user clears the analytics, crash-reporting and Branch identities, the stored identity
   * id, the user model and four account keys. It leaves qbId and the QuickBlox user as they were.
   */
  public void setUser(User user) {
    AccountManager accountManager = VuMeApplication.Companion.getInstance().getAccountManager();
    Account account = getAccount();
    Branch branch = Branch.getInstance();

    if (user == null) {
      NewRelic.setUserId(null);
      Apptimize.setCustomerUserId(null);
      SiftUtils.setSiftUserId((String) null);
      Bugsnag.setUser(null, null, null);
      branch.logout();
      getPreferences().getIdentityId().set(null);
      getPreferences().getUserModel().set(null);
      if (accountManager != null && account != null) {
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.identityId", null);
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.quickbloxId", null);
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.userName", null);
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.userUUID", null);
      }
    } else {
      // The old UUID must be read before the user model is overwritten below, because getUserUuid
      // reads the stored model. Third-party identities are updated only when the UUID changes;
      // re-saving the same user skips them.
      String userUuid = getUserUuid();
      String newUuid = user.getUserUUID();
      if (!TextUtils.equals(userUuid, newUuid)) {
        NewRelic.setUserId(newUuid);
        Apptimize.setCustomerUserId(newUuid);
        SiftUtils.setSiftUserId(newUuid);
        Bugsnag.setUser(null, getUserEmail(), newUuid);
        branch.setIdentity(newUuid);
      }
      // The identity id is stored encrypted in preferences but in plain text in the account data
      // further down.
      getPreferences().getIdentityId().set(encryptValue(user.getIdentityId()));
      getPreferences().getUserModel().set(gson.toJson(user));

      // An empty qbId leaves the previously stored qbId and QuickBlox user unchanged. A non-empty
      // one must be numeric, because Integer.parseInt throws NumberFormatException otherwise.
      if (!TextUtils.isEmpty(user.getQbId())) {
        String qbId = user.getQbId();
        getPreferences().getQbId().set(qbId);
        setQbUser(QuickBloxUserHelper.createQuickBloxUserWithId(user.getIdentityId(),
            Integer.parseInt(user.getQbId())));
      }

      if (accountManager != null && account != null) {
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.identityId",
            user.getIdentityId());
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.quickbloxId",
            user.getQbId());
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.userName",
            user.getUsername());
        accountManager.setUserData(account, "com.synelix.vume.managers.VuMeAccountManager.userUUID", newUuid);
      }
    }
  }

  public void setAutoPhotoUploadsOn(boolean isOn) {
    getPreferences().isAutoPhotoUploadsOn().set(isOn);
  }

  public String getAppLocale() {
    return getPreferences().getAppLocale().get();
  }

  public void setAppLocale(String locale) {
    getPreferences().getAppLocale().set(locale);
  }

  public boolean isAppWasInBackground() {
    return getPreferences().isAppWasInBackground().get();
  }

  public void setAppWasInBackground(boolean isInBackground) {
    getPreferences().isAppWasInBackground().set(isInBackground);
  }

  public void setFollowers(List<User> followers) {
    Type type = new TypeToken<List<User>>(){}.getType();

    // Stored as encrypted JSON. getFollowers decrypts it and parses it with the same list type.
    getPreferences().getFollowersCache().set(encryptValue(gson.toJson(followers, type)));
  }

  /**
   * Appends the item at the end of the queue and rewrites it.
   */
  public void addSharingItem(MessageLinks item) {
    List<MessageLinks> sharingQueue = getSharingQueue();
    sharingQueue.add(item);
    saveSharingQueue(sharingQueue);
  }

  /**
   * index must be between 0 and the queue size minus 1. Otherwise ArrayList.set throws
   * IndexOutOfBoundsException and nothing is saved.
   */
  public void setSharingItem(int index, MessageLinks item) {
    List<MessageLinks> sharingQueue = getSharingQueue();
    sharingQueue.set(index, item);
    saveSharingQueue(sharingQueue);
  }

  /**
   * type must not be null, because getValue is called on it.
   */
  public void setAuthenticationType(AuthType type) {
    getPreferences().getAuthenticationType().set(type.getValue());
  }

  /**
   * Each value is encrypted separately, and empty ones are stored as empty strings. Storing the
   * email here is what lets getAccount find the account for the AccountManager mirror.
   */
  public void setCredentials(AuthType type, String email, String password, String identityId) {
    setAuthenticationType(type);
    getPreferences().getUserEmail().set(encryptValue(email));
    getPreferences().getUserPassword().set(encryptValue(password));
    getPreferences().getIdentityId().set(encryptValue(identityId));
  }

  public void setUnreadMessagesCount(int count) {
    getPreferences().getUnreadMessagesCount().set(count);
  }

  /**
   * Expects a JSON array of users, the form getLikedUsers parses. The string is encrypted but not
   * validated.
   */
  public void setLikedUsers(String ids) {
    getPreferences().getLikedUsersJson().set(encryptValue(ids));
  }

  private static final class SingletonHolder {

    private static final SessionManager INSTANCE = new SessionManager();
  }


}
