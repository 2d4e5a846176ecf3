/*
 * Sets the privacy of media passed to processMedia by the base converter: 0 when the only-me flag
 * is set, 2 otherwise. The flag is written into a Parcel after the base state, so CREATOR can
 * rebuild the converter with the same choice.
 */
package com.synelix.vume.network.ddb.tasks.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.AppUtils;

import java.util.List;

public class MediaPrivacyConverter extends AbstractMediaConverter {

    private boolean mIsOnlyMe;

    public MediaPrivacyConverter(List<? extends MediaHolder<Media>> mediaHolderList, boolean isOnlyMe) {
        super(mediaHolderList);
        mIsOnlyMe = isOnlyMe;
    }

    @Override
    protected Media processMedia(Media media) {
        // 0 = only me, 2 = public
        media.setPrivacy(mIsOnlyMe ? 0 : 2);
        return media;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(mIsOnlyMe ? (byte) 1 : (byte) 0);
    }

    protected MediaPrivacyConverter(Parcel in) {
        super(in);
        // The flag is read right after the base state, in the same order writeToParcel wrote it.
        // Reading it at any other point would shift every value that follows.
        this.mIsOnlyMe = AppUtils.isFlagSet(in.readByte());
    }

    public static final Parcelable.Creator<MediaPrivacyConverter> CREATOR = new Parcelable.Creator<MediaPrivacyConverter>() {
        @Override
        public MediaPrivacyConverter createFromParcel(Parcel source) {
            return new MediaPrivacyConverter(source);
        }

        @Override
        public MediaPrivacyConverter[] newArray(int size) {
            return new MediaPrivacyConverter[size];
        }
    };
}
