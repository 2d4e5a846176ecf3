/*
 * Describes a user profile from the feed: Gson reads the id, avatar name, username and user UUID,
 * and a User loaded locally can be attached with setUser. When a User is attached, its avatar name
 * and username replace the payload values. The id is Base64-encoded, and getDecodedUserId decodes
 * it on first use and caches the result.
 */
package com.synelix.vume.models.pubnub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.synelix.vume.models.user.User;

public class PubNubProfile implements Parcelable {
    @SerializedName("id")
    private String mId;
    @SerializedName("avatarName")
    private String mAvatarName;
    @SerializedName("username")
    private String mUsername;
    @SerializedName("userUUID")
    private String mUserUUID;

    // Local stored data
    private transient User mUser;
    /**
     * transient keeps both fields out of Gson serialization; mUser still goes through the Parcel,
     * but mRealUserId does not and is decoded again after unparceling.
     */
    private transient String mRealUserId; // the Base64-decoded user id

    public PubNubProfile() {
    }

    public String getAvatarName() {
        // Prefers the attached User's avatar name over the one from the payload.
        return mUser != null ? mUser.getAvatarName() : mAvatarName;
    }

    /**
     * Returns the id of the user, decoded from Base64 and cached
     *
     * @return the decoded user id
     */
    public String getDecodedUserId() {
        if (TextUtils.isEmpty(mRealUserId)) {
            // The decoded bytes become a String using the platform default charset.
            mRealUserId = new String(Base64.decode(mId, Base64.DEFAULT));
        }
        return mRealUserId;
    }

    public String getId() {
        return mId;
    }

    public User getUser() {
        return mUser;
    }

    public String getUserUUID() {
        return mUserUUID;
    }

    public String getUsername() {
        return mUser != null ? mUser.getUsername() : mUsername;
    }

    PubNubProfile setAvatarName(String avatarName) {
        this.mAvatarName = avatarName;
        return this;
    }

    PubNubProfile setId(String id) {
        this.mId = id;
        return this;
    }

    /**
     * Public, unlike the other setters; attaching a User changes what getAvatarName, getUsername
     * and PubNubMessageUtil.isFollow return.
     */
    public PubNubProfile setUser(User user) {
        this.mUser = user;
        return this;
    }

    PubNubProfile setUserUUID(String userUUID) {
        this.mUserUUID = userUUID;
        return this;
    }

    PubNubProfile setUsername(String username) {
        this.mUsername = username;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mAvatarName);
        dest.writeString(this.mUsername);
        dest.writeString(this.mUserUUID);
        // The write order must match the Parcel constructor; mUser is written as a nested
        // Parcelable and may be null.
        dest.writeParcelable(this.mUser, flags);
    }

    protected PubNubProfile(Parcel in) {
        this.mId = in.readString();
        this.mAvatarName = in.readString();
        this.mUsername = in.readString();
        this.mUserUUID = in.readString();
        this.mUser = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<PubNubProfile> CREATOR = new Creator<PubNubProfile>() {
        @Override
        public PubNubProfile createFromParcel(Parcel source) {
            return new PubNubProfile(source);
        }

        @Override
        public PubNubProfile[] newArray(int size) {
            return new PubNubProfile[size];
        }
    };
}
