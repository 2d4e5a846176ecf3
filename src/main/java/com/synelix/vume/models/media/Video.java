/*
 * Video is the Media subtype with type code 0, carrying a domain, a duration in seconds and a
 * local file path. Equality extends the base Media check with duration and domain, and hashCode
 * combines the same fields. The content URL is formatted once, from the live or VOD pattern
 * depending on isLive, then cached. Thumbnail URLs are formatted from the id on every call, and
 * the file and thumbnail buckets are fixed names. Parcelling appends domain and duration after the
 * base fields, while localFilePath is neither parcelled nor compared.
 */
package com.synelix.vume.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import outline.helpers.common.text.StringConcat;

import com.synelix.vume.R;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.network.NetworkConfig;

import java.util.Locale;

public class Video extends Media<Video> {
    private static final double DURATION_ZERO = 0.0;

    private String domain;
    private double duration;
    private String localFilePath;

    public Video() {
        super();
        mediaType = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || Video.class != obj.getClass()) {
            return false;
        }
        // The base Media fields must match before the Video-specific ones are checked.
        if (!super.equals(obj)) {
            return false;
        }
        Video store = (Video) obj;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, which agrees with the
        // doubleToLongBits hash below.
        if (Double.compare(store.duration, duration) != 0) {
            return false;
        }
        return (domain == null ? store.domain == null : domain.equals(store.domain));
    }


    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        // Folds the 64-bit pattern into an int by XORing its high and low halves.
        long temp = Double.doubleToLongBits(duration);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public void copyTo(@NonNull Video dest) {
        // Carries over the base fields, display type and duration; domain and localFilePath are
        // not copied.
        super.copyMedia(dest);
        dest.setMediaDisplayType(getMediaDisplayType());
        dest.setDuration(getDuration());
    }

    @Override
    public String getContentUrl() {
        if (contentUrl == null) {
            // The live/VOD choice is fixed on the first call, because the result is cached.
            if (isLive()) {
                contentUrl = String.format(Locale.US, NetworkConfig.VIDEO_URL_LIVE, getId());
            } else {
                contentUrl = String.format(Locale.US, NetworkConfig.VIDEO_URL_VOD, getId());
            }
        }
        return contentUrl;
    }

    @Override
    public String getThumbnailUrl() {
        return String.format("https://cdn-thumbs.example/%s.jpg", id);
    }

    @Override
    public String getSmallThumbnailUrl() {
        // The small variant inserts "_thumb" into the name, so id "abc" maps to file
        // "abc_thumb.jpg".
        return String.format("https://cdn-thumbs.example/%s.jpg", id + "_thumb");
    }

    @Override
    public int getMediaType() {
        return 0;
    }


    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Pretty printed duration hours - min - secs as {@link String}
     */
    public String getDurationForDisplay() {
        // Only an exact 0.0 shows the localized default; any other value, including -0.0, is
        // formatted.
        if (Double.compare(duration, DURATION_ZERO) == 0) {
            return VuMeApplication.Companion.getInstance().getString(R.string.default_duration);
        }
        // The cast binds before % and /, so fractional seconds are dropped: 3725.9 becomes 3725,
        // giving 5 seconds and 62 minutes.
        int seconds = (int) duration % 60;
        int minutes = (int) duration / 60;
        int hours;
        String result;
        // Under an hour the output is mm:ss, so 125 s gives "02:05". Otherwise 62 minutes splits
        // into 1 hour and 2 minutes, giving "01:02:05".
        if (minutes < 60) {
            result = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        } else {
            hours = minutes / 60;
            minutes = minutes % 60;
            result = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return result;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    @Override
    public String getThumbnailBucketName() {
        // Every video uses the same thumbnail bucket, whatever its id.
        return "iristhumbs";
    }

    @Override
    public String getThumbnailName() {
        return StringConcat.concat(new StringBuilder(), id, ".jpg");
    }

    @Override
    public String getFileName() {
        return StringConcat.concat(new StringBuilder(), id, ".mp4");
    }

    @Override
    public String getFileBucketName() {
        return "iris-recorded-videos";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The domain and then the duration follow the base fields; the private constructor reads
        // them in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(getDomain());
        dest.writeDouble(getDuration());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    private Video(Parcel parcel) {
        super.initFromParcel(parcel);
        setDomain(parcel.readString());
        setDuration(parcel.readDouble());
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
