/*
 * Wraps one media object that Gson reads from the "media" key and carries it across Android
 * Parcels; PubNubMetadata holds one of these for each like, favorite, share, sharing and post
 * entry.
 */
package com.synelix.vume.models.pubnub;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PubNubMediaMetadata implements Parcelable {
    @SerializedName("media")
    private PubNubMedia mMedia;

    protected PubNubMediaMetadata() {
    }

    public PubNubMedia getMedia() {
        return mMedia;
    }

    /**
     * Package-private and returns this, so code in the same package can chain setters.
     */
    PubNubMediaMetadata setMedia(PubNubMedia media) {
        this.mMedia = media;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mMedia, flags);
    }

    protected PubNubMediaMetadata(Parcel in) {
        // Reads back the value written by writeToParcel, using PubNubMedia's class loader so the
        // nested Parcelable can be instantiated.
        this.mMedia = in.readParcelable(PubNubMedia.class.getClassLoader());
    }

    public static final Creator<PubNubMediaMetadata> CREATOR = new Creator<PubNubMediaMetadata>() {
        @Override
        public PubNubMediaMetadata createFromParcel(Parcel source) {
            return new PubNubMediaMetadata(source);
        }

        @Override
        public PubNubMediaMetadata[] newArray(int size) {
            return new PubNubMediaMetadata[size];
        }
    };
}
