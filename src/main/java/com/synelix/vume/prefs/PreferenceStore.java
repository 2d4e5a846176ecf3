/*
 * Exposes each persisted app setting as a typed preference handle over the application's default
 * SharedPreferences. Every accessor pairs a fixed storage key with a default value and returns a
 * String, Boolean or Integer handle from the PreferenceHelper base, which the caller then reads or
 * writes. The store holds no other state. Any encryption or JSON serialization of values is done
 * by callers, not here.
 */
package com.synelix.vume.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import prefs.typed.android.core.BooleanPreference;
import prefs.typed.android.core.IntegerPreference;
import prefs.typed.android.core.PreferenceHelper;
import prefs.typed.android.core.StringPreference;

public final class PreferenceStore extends PreferenceHelper {

  /**
   * Backed by the default shared preferences file, so any code that reads PreferenceManager's
   * default preferences sees these same keys.
   */
  public PreferenceStore(Context context) {
    super(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public StringPreference getQbUserModel() {
    // Each key string is the on-disk identity of its value. Changing one, including its spelling,
    // leaves values saved under the old key unreachable.
    return stringPreference("QBUserModel", "");
  }

  public StringPreference getAppLocale() {
    return stringPreference("appLocale", "");
  }

  public BooleanPreference isAppWasInBackground() {
    return booleanPreference("appWasInBackround", false);
  }

  public StringPreference getAuthenticationType() {
    return stringPreference("authenticationType", "");
  }

  public BooleanPreference isAutoPhotoUploadsOn() {
    return booleanPreference("autoPhotoUploadsOn", false);
  }

  public BooleanPreference isCellularUploadsOn() {
    return booleanPreference("cellularUploadsOn", false);
  }

  public StringPreference getFollowersCache() {
    return stringPreference("followersCache", "");
  }

  public StringPreference getIdentityId() {
    return stringPreference("identityId", "");
  }

  public BooleanPreference isNeedToShowShareAlert() {
    return booleanPreference("isNeedToShowShareAlert", false);
  }

  public StringPreference getLikedUsersJson() {
    return stringPreference("likedUsersJson", "");
  }

  public StringPreference getMediaSharingQueue() {
    return stringPreference("mediaSharingQueue", "");
  }

  public StringPreference getPushRegistrationToken() {
    return stringPreference("pushRegistrationToken", "");
  }

  public StringPreference getQbId() {
    return stringPreference("qbId", "");
  }

  public IntegerPreference getUnreadMessagesCount() {
    return integerPreference("unreadMessagesCount", 0);
  }

  public StringPreference getUserEmail() {
    return stringPreference("userEmail", "");
  }

  public StringPreference getUserModel() {
    return stringPreference("userModel", "");
  }

  public StringPreference getUserPassword() {
    return stringPreference("userPassword", "");
  }

  public BooleanPreference isUsingUserPool() {
    return booleanPreference("usingUserPool", false);
  }
}
