/*
 * Pairs a Media with a selection flag for use in lists, passing id, media type and comparator date
 * straight through to the wrapped Media. Equality and hashing depend only on the media id, so
 * re-wrapping the same media or toggling its selection does not change set or map membership.
 * Parcelling writes the media's concrete class, then the media, then the flag, and the Parcel
 * constructor reads them back in that same order.
 */
package com.synelix.vume.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.synelix.vume.network.ddb.tasks.media.MediaHolder;

public class MediaWrapper implements MediaHolder<Media> {
    @NonNull
    private Media mMedia;
    private boolean mIsSelected;

    public MediaWrapper(@NonNull Media media) {
        mMedia = media;
    }

    public long getComparatorDate() {
        return mMedia.getComparatorDate();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaWrapper) {
            // Two wrappers are equal when their media ids match, whatever their selection state;
            // hashCode is derived from the media id to match.
            return ((MediaWrapper) o).getId().equals(getId());
        }
        // Objects that are not wrappers fall back to Object identity, so a wrapper never equals
        // its bare Media.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        String id = getId();
        // A null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public Media getMedia() {
        return mMedia;
    }

    public String getId() {
        return mMedia.getId();
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public int getMediaType() {
        return mMedia.getMediaType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The concrete class goes first so the reading side can use its class loader to rebuild
        // the right Media subclass, such as Photo or Video.
        dest.writeSerializable(mMedia.getClass());
        dest.writeValue(mMedia);
        // The boolean is stored as 1 or 0, and on read only 1 counts as true.
        dest.writeInt(this.mIsSelected ? 1 : 0);
    }

    protected MediaWrapper(Parcel in) {
        // Reads must mirror writeToParcel exactly, because Parcel values are positional.
        Class<?> mediaType = (Class<?>) in.readSerializable();
        this.mMedia = (Media) in.readValue(mediaType.getClassLoader());
        this.mIsSelected = in.readInt() == 1;
    }

    public static final Parcelable.Creator<MediaWrapper> CREATOR = new Parcelable.Creator<MediaWrapper>() {
        @Override
        public MediaWrapper createFromParcel(Parcel source) {
            return new MediaWrapper(source);
        }

        @Override
        public MediaWrapper[] newArray(int size) {
            return new MediaWrapper[size];
        }
    };
}
