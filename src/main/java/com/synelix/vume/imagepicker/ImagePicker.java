/*
 * Entry point that creates a picker for an activity and hands out builders for the media types to
 * pick.
 */
package com.synelix.vume.imagepicker;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Set;

public final class ImagePicker {

    private ImagePicker(Activity activity) {
        new WeakReference<>(activity);
        new WeakReference<>(null);
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity);
    }

    /**
     * mediaSelectionCountable is passed on and becomes the config's multiple flag.
     */
    public ImagePickerBuilder builder(Set<MediaType> mediaTypes, boolean mediaSelectionCountable) {
        return new ImagePickerBuilder(this, mediaTypes, mediaSelectionCountable);
    }

}
