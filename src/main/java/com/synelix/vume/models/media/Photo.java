/*
 * Photo is the Media subtype with type code 1. Its content and thumbnail URLs are built lazily
 * through KeyboardUtils from the identity id and media id, then cached in the inherited fields.
 * File and thumbnail names use the id with a ".JPG" suffix, and both share one bucket path from
 * NetworkConfig. Parcelling appends mPhotoId after the base Media fields, and the private
 * constructor reads them in that order.
 */
package com.synelix.vume.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import outline.helpers.common.text.StringConcat;

import com.synelix.vume.network.NetworkConfig;
import com.synelix.vume.utils.KeyboardUtils;

public class Photo extends Media<Photo> {
    private String mPhotoId;

    public Photo() {
        super();
        // Keeps the inherited mediaType field consistent with getMediaType.
        mediaType = 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || Photo.class != obj.getClass()) {
            return false;
        }

        Photo photo = (Photo) obj;
        // Only mPhotoId decides equality, so two photos with different base fields but the same
        // mPhotoId (or both null) are equal. The exact-class check excludes subclasses.
        return (mPhotoId == null ? photo.mPhotoId == null : mPhotoId.equals(photo.mPhotoId));
    }

    @Override
    public int hashCode() {
        return (mPhotoId != null ? mPhotoId.hashCode() : 0);
    }

    @Override
    public void copyTo(@NonNull Photo dest) {
        // Copies only what copyMedia handles; mPhotoId is left unchanged on dest.
        super.copyMedia(dest);
    }

    @Override
    public String getContentUrl() {
        // Built once and then reused, so later changes to the id do not alter a URL already
        // cached.
        if (contentUrl == null) {
            contentUrl = KeyboardUtils.buildContentUrl(getIdentityId(), getId());
        }
        return contentUrl;
    }

    @Override
    public String getThumbnailUrl() {
        if (thumbnailUrl == null) {
            thumbnailUrl = KeyboardUtils.buildThumbnailUrl(getIdentityId(), getId());
        }
        return thumbnailUrl;
    }


    @Override
    public int getMediaType() {
        return 1;
    }

    public String getVideoId() {
        return mPhotoId;
    }

    public void setVideoId(String photoId) {
        mPhotoId = photoId;
    }

    @Override
    public String getThumbnailName() {
        // For id "abc" this yields "abc_thumb.JPG".
        return String.format("%s_thumb.JPG", id);
    }

    @Override
    public String getFileName() {
        // For id "abc" this yields "abc.JPG".
        return StringConcat.concat(new StringBuilder(), id, ".JPG");
    }

    @Override
    public String getSmallThumbnailUrl() {
        // Photos have no separate small thumbnail, so callers get the regular thumbnail URL.
        return getThumbnailUrl();
    }


    @Override
    public String getThumbnailBucketName() {
        return getFileBucketName();
    }

    @Override
    public String getFileBucketName() {
        return NetworkConfig.getUploadToS3PhotoPath(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The string follows the base fields; the private constructor depends on that order.
        dest.writeString(getVideoId());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    private Photo(Parcel parcel) {
        super.initFromParcel(parcel);
        setVideoId(parcel.readString());
    }
}
