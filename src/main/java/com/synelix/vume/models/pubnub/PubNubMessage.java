/*
 * Models a dialog message that Gson reads from JSON, holding the dialog type, name, id and related
 * media, and makes it Parcelable so it can pass between Android components. PubNubMessageUtil
 * reads the dialog type to decide whether a message is a public comment on media or part of a
 * private or group dialog. For private and group dialogs it uses getDialogSubject as the title.
 * Fields are filled only by Gson, the Parcel constructor or the package-private chained setters.
 */
package com.synelix.vume.models.pubnub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PubNubMessage implements Parcelable {
    @SerializedName("dialogType")
    private String mDialogType;
    @SerializedName("dialogName")
    private String mDialogName;
    @SerializedName("media")
    private PubNubMedia mMedia;
    @SerializedName("dialogId")
    private String mDialogId;

    protected PubNubMessage() {
    }

    public String getDialogId() {
        return mDialogId;
    }

    public String getDialogName() {
        return mDialogName;
    }

    /**
     * Returns the {@link #mDialogName}, or the dialog type when the name is empty
     *
     * @return dialog subject displayed in the message
     */
    public String getDialogSubject() {
        // Example: name "" and type "group" yields "group"; a null name also falls back, since
        // isEmpty treats null as empty.
        return TextUtils.isEmpty(mDialogName) ? mDialogType : mDialogName;
    }

    public String getDialogType() {
        return mDialogType;
    }

    public PubNubMedia getMedia() {
        return mMedia;
    }

    PubNubMessage setDialogId(String dialogId) {
        this.mDialogId = dialogId;
        return this;
    }

    PubNubMessage setDialogName(String dialogName) {
        this.mDialogName = dialogName;
        return this;
    }

    PubNubMessage setDialogType(String dialogType) {
        this.mDialogType = dialogType;
        return this;
    }

    PubNubMessage setMedia(PubNubMedia media) {
        this.mMedia = media;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because Parcel values
        // are read back by position.
        dest.writeString(this.mDialogType);
        dest.writeString(this.mDialogName);
        dest.writeParcelable(this.mMedia, flags);
        dest.writeString(this.mDialogId);
    }

    protected PubNubMessage(Parcel in) {
        this.mDialogType = in.readString();
        this.mDialogName = in.readString();
        this.mMedia = in.readParcelable(PubNubMedia.class.getClassLoader());
        this.mDialogId = in.readString();
    }

    public static final Parcelable.Creator<PubNubMessage> CREATOR = new Parcelable.Creator<PubNubMessage>() {
        @Override
        public PubNubMessage createFromParcel(Parcel source) {
            return new PubNubMessage(source);
        }

        @Override
        public PubNubMessage[] newArray(int size) {
            return new PubNubMessage[size];
        }
    };

    /**
     * String constants compared against getDialogType; PubNubMessageUtil recognises only these
     * three values.
     */
    public static class MessageType {
        public static final String GROUP = "group";
        public static final String PRIVATE = "private";
        public static final String PUBLIC = "public";

        /**
         * Marker annotation with no members and source retention, so it cannot be read through
         * reflection at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Value {
        }
    }
}
