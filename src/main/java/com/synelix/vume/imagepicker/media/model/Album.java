/*
 * An immutable value for one media item that can travel in Intents and Bundles as a Parcelable.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them. isVideo
 * tells videos from other items by the MIME prefix, and equality rests on id and uri.
 */
package com.synelix.vume.imagepicker.media.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the camera roll (MediaStore row): its content uri, MIME type, album (bucket) name,
 * size, duration for videos, and the date it was added.
 */
public class Album implements Parcelable {

    public final long id;
    public final Uri uri;
    public final String mimeType;
    public final String bucketName;
    public final long size;
    public final long duration;
    public final long dateAdded;

    public Album(long id, Uri uri, String mimeType, String bucketName, long size, long duration, long dateAdded) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.bucketName = bucketName;
        this.size = size;
        this.duration = duration;
        this.dateAdded = dateAdded;
    }

    protected Album(Parcel in) {
        id = in.readLong();
        // The reads must follow writeToParcel field for field; moving any read shifts every later
        // value.
        uri = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
        bucketName = in.readString();
        size = in.readLong();
        duration = in.readLong();
        dateAdded = in.readLong();
    }

    public boolean isVideo() {
        // A null MIME type counts as not a video; for example "video/mp4" is a video and
        // "image/gif" is not.
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(uri, flags);
        dest.writeString(mimeType);
        dest.writeString(bucketName);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(dateAdded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both id and uri match; uri must be non-null, because equals and hashCode
        // both dereference it.
        return o instanceof Album && ((Album) o).id == id && ((Album) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        // Hashing on uri alone stays consistent with equals, since equal items always share a uri.
        return uri.hashCode();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
