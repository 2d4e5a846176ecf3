/*
 * Holds a titled list of media items plus two display flags, carousel and search, and can be
 * passed through a Parcel with its items. Lookups by id or index work on the list directly; the
 * list is created empty by the Parcel and resource-title constructors, but the other two
 * constructors keep whatever list they are given, including null.
 */
package com.synelix.vume.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaSection implements Parcelable {

    private String mTitle;
    private boolean mHasSearch;
    private boolean mIsCarousel;

    public List<Media> getMedias() {
        return mMedias;
    }

    /**
     * May be null after the list-only constructor; only addToMedias guards against that, and the
     * other list methods throw on null.
     */
    private List<Media> mMedias;

    public MediaSection(List<Media> medias) {
        this.mMedias = medias;
    }

    public MediaSection(String mTitle, boolean isCarousel, boolean hasSearch, List<Media> medias) {
        this.mTitle = mTitle;
        this.mIsCarousel = isCarousel;
        this.mHasSearch = hasSearch;
        this.mMedias = medias;
    }

    /**
     * Resolves the title through the application instance, so that instance must already exist.
     */
    public MediaSection(int titleResId) {
        this.mTitle = VuMeApplication.Companion.getInstance().getString(titleResId);
        this.mMedias = new ArrayList<>();
    }

    public boolean hasSearch() {
        return mHasSearch;
    }

    public boolean isCarousel() {
        return mIsCarousel;
    }

    /**
     * Sums the sizes of every section; it throws if any section's list is null.
     */
    public static int getTotalCount(List<MediaSection> mediaSectionList) {
        int count = 0;
        for (MediaSection section : mediaSectionList) {
            count += section.size();
        }
        return count;
    }

    public void addToMedias(List<Media> newMedias) {
        if (this.mMedias == null) {
            this.mMedias = new ArrayList<>();
        }
        this.mMedias.addAll(newMedias);
    }

    /**
     * Linear search that returns the first match or null. The id must not be null, because equals
     * is called on it.
     */
    public Media get(String id) {
        for (Media media : mMedias) {
            if (id.equals(media.getId())) {
                return media;
            }
        }
        return null;
    }

    public Media get(int index) {
        return mMedias.get(index);
    }

    public int getIndexOf(String videoId) {
        for (int i = 0; i < mMedias.size(); i++) {
            Media video = mMedias.get(i);
            if (videoId.equals(video.getId()))
                return i;
        }
        return -1; // not found
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEmpty() {
        return mMedias.isEmpty();
    }

    public void setHasSearch(boolean hasSearch) {
        this.mHasSearch = hasSearch;
    }

    public void setIsCarousel(boolean isCarousel) {
        this.mIsCarousel = isCarousel;
    }

    /**
     * Appends to the current list instead of replacing it, and throws if that list is null.
     */
    public void setMedias(List<Media> mMedias) {
        this.mMedias.addAll(mMedias);
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int size() {
        return mMedias.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeByte(mHasSearch ? (byte) 1 : 0);
        dest.writeByte(mIsCarousel ? (byte) 1 : 0);
        // Each item is written through writeList, which records the concrete class so the Parcel
        // constructor can rebuild the subclasses.
        dest.writeList(mMedias);
    }

    public static final Parcelable.Creator<MediaSection> CREATOR = new Parcelable.Creator<MediaSection>() {

        @Override
        public MediaSection createFromParcel(Parcel source) {
            return new MediaSection(source);
        }

        @Override
        public MediaSection[] newArray(int size) {
            return new MediaSection[size];
        }
    };

    public MediaSection(Parcel in) {
        // Same field order as writeToParcel.
        this.mTitle = in.readString();
        this.mHasSearch = AppUtils.isFlagSet(in.readByte());
        this.mIsCarousel = AppUtils.isFlagSet(in.readByte());
        this.mMedias = new ArrayList<Media>();
        // The app's class loader is passed so the platform can find the concrete Media subclasses.
        in.readList(this.mMedias, Media.class.getClassLoader());
    }

}
