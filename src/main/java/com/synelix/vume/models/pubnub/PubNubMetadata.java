/*
 * Groups the per-event payloads of an activity message: one PubNubMessage for message and mention
 * events, and one PubNubMediaMetadata each for like, favorite, share, sharing and post. Gson fills
 * each field from the JSON key of the same name, and PubNubMessageUtil picks the one that fits the
 * event type. The "share" and "sharing" keys are merged behind getShare, and parceling keeps only
 * the merged value.
 */
package com.synelix.vume.models.pubnub;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PubNubMetadata implements Parcelable {
    @SerializedName("message")
    private PubNubMessage mMessage;
    @SerializedName("like")
    private PubNubMediaMetadata mLike;
    @SerializedName("favorite")
    private PubNubMediaMetadata mFavorite;
    /**
     * No setter exists for share or sharing; only Gson or the Parcel constructor fills them.
     */
    @SerializedName("share")
    private PubNubMediaMetadata mShare;
    @SerializedName("sharing")
    private PubNubMediaMetadata mSharing;
    @SerializedName("post")
    private PubNubMediaMetadata mPost;

    protected PubNubMetadata() {
    }

    public PubNubMediaMetadata getFavorite() {
        return mFavorite;
    }

    public PubNubMediaMetadata getLike() {
        return mLike;
    }

    public PubNubMessage getMessage() {
        return mMessage;
    }

    public PubNubMediaMetadata getPost() {
        return mPost;
    }

    /**
     * Returns the `share` metadata, falling back to the `sharing` one when it is absent
     *
     * @return the metadata object holding information about `share|sharing` type
     */
    public PubNubMediaMetadata getShare() {
        // Example: with share null and sharing set to X this returns X; when both are set, share
        // wins.
        return mShare == null ? mSharing : mShare;
    }



    PubNubMetadata setFavorite(PubNubMediaMetadata favorite) {
        this.mFavorite = favorite;
        return this;
    }

    PubNubMetadata setLike(PubNubMediaMetadata like) {
        this.mLike = like;
        return this;
    }

    PubNubMetadata setMessage(PubNubMessage message) {
        this.mMessage = message;
        return this;
    }

    PubNubMetadata setPost(PubNubMediaMetadata post) {
        this.mPost = post;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mMessage, flags);
        dest.writeParcelable(this.mLike, flags);
        dest.writeParcelable(this.mFavorite, flags);
        // Writes the merged value into the share slot, and the constructor reads it into mShare
        // while leaving mSharing null, so getShare still returns it after a round trip. The write
        // order must match the constructor's read order.
        dest.writeParcelable(mShare == null ? mSharing : mShare, flags); // `share` or `sharing` value
        dest.writeParcelable(this.mPost, flags);
    }

    protected PubNubMetadata(Parcel in) {
        this.mMessage = in.readParcelable(PubNubMessage.class.getClassLoader());
        this.mLike = in.readParcelable(PubNubMediaMetadata.class.getClassLoader());
        this.mFavorite = in.readParcelable(PubNubMediaMetadata.class.getClassLoader());
        this.mShare = in.readParcelable(PubNubMediaMetadata.class.getClassLoader());
        this.mPost = in.readParcelable(PubNubMediaMetadata.class.getClassLoader());
    }

    public static final Creator<PubNubMetadata> CREATOR = new Creator<PubNubMetadata>() {
        @Override
        public PubNubMetadata createFromParcel(Parcel source) {
            return new PubNubMetadata(source);
        }

        @Override
        public PubNubMetadata[] newArray(int size) {
            return new PubNubMetadata[size];
        }
    };
}
