/*
 * Holds the media reference inside an activity event: id, type string, title and Base64 owner id,
 * which Gson reads and writes under short keys. A transient Media object, attached once loaded,
 * takes priority for the title and the thumbnail. The setters are package-private and chainable
 * for the builders in this package, and the whole object, including any attached Media, is
 * parceled.
 */
package com.synelix.vume.models.pubnub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.google.gson.annotations.SerializedName;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.prefs.SessionManager;

import java.util.Locale;

public class PubNubMedia implements Parcelable {

    @SerializedName("id")
    private String mId;
    @SerializedName("type")
    private String mMediaType;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("ownerId")
    private String mOwnerId;
    /**
     * Transient, so Gson neither reads nor writes it, but writeToParcel still includes it.
     */
    @Nullable
    private transient Media mMedia;

    public PubNubMedia() {
    }

    @Nullable
    public Media getDBMedia() {
        return this.mMedia;
    }

    /**
     * Converts the type string into the numeric code passed to QueryMediaTask, through
     * CognitoJWTParser.getMediaTypeCode.
     */
    public int getDDBMediaType() {
        return CognitoJWTParser.getMediaTypeCode(mMediaType);
    }

    public String getId() {
        return mId;
    }

    public String getMediaType() {
        return mMediaType;
    }

    /**
     * Prefers the attached Media's small thumbnail. Without it, a video gets a URL formatted from
     * its id, and a photo gets one built from the owner id and media id. Any other type, such as
     * video_metadata, returns null.
     */
    public String getThumbnailUrl() {
        if (mMedia != null) {
            return mMedia.getSmallThumbnailUrl();
        } else if (mMediaType != null) {
            // The media type is null when it was built from an unmapped
            // type code.
            switch (mMediaType) {
                case "video":
                    return String.format(Locale.US, "https://thumbnails.example/%s.jpg", mId);
                case "photo":
                    // Owner id is Base64-encoded; fall back to the current user when it is missing
                    String ownerId = !TextUtils.isEmpty(mOwnerId)
                            ? new String(Base64.decode(mOwnerId, Base64.DEFAULT))
                            : SessionManager.getInstance().getIdentityId();
                    return KeyboardUtils.buildThumbnailUrl(ownerId, mId);
            }
        }
        return null;
    }

    public String getTitle() {
        // The title from attached Media takes priority over the title carried in the payload.
        return mMedia != null ? mMedia.getTitle() : mTitle;
    }

    public void setDBMedia(@Nullable Media media) {
        this.mMedia = media;
    }

    PubNubMedia setId(String id) {
        this.mId = id;
        return this;
    }

    PubNubMedia setMediaType(String mediaType) {
        this.mMediaType = mediaType;
        return this;
    }

    PubNubMedia setOwnerId(String ownerId) {
        this.mOwnerId = ownerId;
        return this;
    }

    PubNubMedia setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mMediaType);
        dest.writeString(mOwnerId);
        dest.writeParcelable(mMedia, flags);
    }

    protected PubNubMedia(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mMediaType = in.readString();
        mOwnerId = in.readString();
        mMedia = in.readParcelable(Media.class.getClassLoader());
    }

    public static final Creator<PubNubMedia> CREATOR = new Creator<PubNubMedia>() {
        @Override
        public PubNubMedia createFromParcel(Parcel source) {
            return new PubNubMedia(source);
        }

        @Override
        public PubNubMedia[] newArray(int size) {
            return new PubNubMedia[size];
        }
    };
}
