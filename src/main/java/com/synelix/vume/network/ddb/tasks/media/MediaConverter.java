/*
 * The plain converter: processMedia passes each media through unchanged. CREATOR rebuilds it from
 * a Parcel through the base class's Parcel constructor, so it can travel in a Bundle as the bulk
 * tasks need.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.vume.models.media.Media;

import java.util.List;

public class MediaConverter extends AbstractMediaConverter {

    @Override
    protected Media processMedia(Media media) {
        return media;
    }

    public MediaConverter(List<? extends MediaHolder<Media>> holders) {
        super(holders);
    }

    protected MediaConverter(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MediaConverter> CREATOR = new Parcelable.Creator<MediaConverter>() {
        @Override
        public MediaConverter createFromParcel(Parcel source) {
            return new MediaConverter(source);
        }

        @Override
        public MediaConverter[] newArray(int size) {
            return new MediaConverter[size];
        }
    };
}
