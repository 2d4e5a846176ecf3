/*
 * Base for a Parcelable bundle of media holders that turns them into a list of Media. Each
 * holder's media passes through the subclass hook processMedia, and the result is cached on first
 * use. Only the holder list travels through a Parcel, so a rebuilt converter computes its media
 * again on first call.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.models.DDBMedia;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMediaConverter implements Parcelable {

    private List<DDBMedia> mDDBMedias;
    private List<Media> mMedias;
    private List<MediaHolder<Media>> mHolders;

    public AbstractMediaConverter(List<? extends MediaHolder<Media>> holders) {
        // Copies the incoming list, so later changes to the caller's list do not reach this
        // converter.
        mHolders = new ArrayList<>(holders);
    }

    protected abstract Media processMedia(Media media);

    /**
     * Computes once and caches. Later calls return the same list, even if the holders or
     * processMedia would give another result.
     */
    public List<Media> convertMedia() {
        if (mMedias == null) {
            mMedias = new ArrayList<>();
            for (MediaHolder<Media> holder : mHolders) {
                Media media = holder.getMedia();
                mMedias.add(processMedia(media));
            }
        }
        return mMedias;
    }

    public List<MediaHolder<Media>> getHolders() {
        return mHolders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is the count, then for a non-empty list the first holder's class and the
        // list. The Parcel constructor must read the fields in this same order.
        int count = mHolders.size();
        dest.writeInt(count);
        if (count > 0) {
            // Only the first holder's class is written, and its class loader is used to read the
            // whole list back.
            Class<? extends MediaHolder> clazz = (Class<? extends MediaHolder>) mHolders.get(0).getClass();
            dest.writeSerializable(clazz);
            dest.writeList(mHolders);
        }
    }

    protected AbstractMediaConverter(Parcel in) {
        int count = in.readInt();
        mHolders = new ArrayList<>(count);
        // An empty list writes only the count, so nothing more is read.
        if (count > 0) {
            Class<? extends MediaHolder> clazz = (Class<? extends MediaHolder>) in.readSerializable();
            mHolders = new ArrayList<>(count);
            in.readList(mHolders, clazz.getClassLoader());
        }
    }
}
