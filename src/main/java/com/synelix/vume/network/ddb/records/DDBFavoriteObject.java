/*
 * Base for a favourited-media record that keeps its state behind abstract accessors and writes and
 * reads the Parcelable form on behalf of its subclasses. Fields go into and come out of the parcel
 * in one fixed order: identity id, media id, location, created date, media creation date.
 */
package com.synelix.vume.network.ddb.records;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.vume.network.ddb.models.Location;

public abstract class DDBFavoriteObject implements Parcelable {

    public DDBFavoriteObject() {
    }

    public abstract String getCreatedDate();

    public abstract String getIdentityId();

    public abstract Location getLocation();

    public abstract String getMediaId();

    public abstract String getMediaCreatedAt();

    public abstract void setCreatedDate(String createdDate);

    public abstract void setIdentityId(String identityId);

    public abstract void setLocation(Location location);

    public abstract void setMediaId(String mediaId);

    public abstract void setMediaCreatedAt(String mediaCreatedAt);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getIdentityId());
        dest.writeString(getMediaId());
        dest.writeParcelable(getLocation(), flags);
        dest.writeString(getCreatedDate());
        dest.writeString(getMediaCreatedAt());
    }

    /**
     * Calls the subclass setters before the subclass's own field initialisers run. Subclass fields
     * must therefore have no initialisers, or those would overwrite the values read here.
     */
    protected DDBFavoriteObject(Parcel in) {
        setIdentityId(in.readString());
        setMediaId(in.readString());
        setLocation(in.readParcelable(Location.class.getClassLoader()));
        setCreatedDate(in.readString());
        setMediaCreatedAt(in.readString());
    }
}
