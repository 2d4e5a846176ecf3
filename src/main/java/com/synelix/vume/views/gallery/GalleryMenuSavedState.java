/*
 * Saved view state that stores the gallery menu's visibility alongside the superclass state.
 * writeToParcel writes the int after the base state, and the parcel constructor reads it back in
 * the same order.
 */
package com.synelix.vume.views.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Gallery menu view saved state
 */

class GalleryMenuSavedState extends View.BaseSavedState {

    /**
     * Android rebuilds this state from a parcel through a public static CREATOR, which here calls
     * the parcel constructor.
     */
    public static final Creator<GalleryMenuSavedState> CREATOR =
            new Creator<GalleryMenuSavedState>() {
                public GalleryMenuSavedState createFromParcel(Parcel in) {
                    return new GalleryMenuSavedState(in);
                }

                public GalleryMenuSavedState[] newArray(int size) {
                    return new GalleryMenuSavedState[size];
                }
            };
    private int visibility;

    GalleryMenuSavedState(Parcel source) {
        super(source);
        visibility = source.readInt();
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(visibility);
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Used when saving; visibility stays 0, the value of View.VISIBLE, until setVisibility is
     * called.
     */
    GalleryMenuSavedState(Parcelable superState) {
        super(superState);
    }
}
