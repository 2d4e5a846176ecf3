/*
 * Fluent setters that write picker options into the PickerConfig returned by
 * PickerConfig.getInstance, each returning the builder for chaining.
 */
package com.synelix.vume.imagepicker;

import androidx.annotation.NonNull;

import com.synelix.vume.imagepicker.engine.loader.PickerImageLoader;
import com.synelix.vume.imagepicker.internal.model.PickerConfig;

import java.util.Set;

public final class ImagePickerBuilder {
    private final PickerConfig options;

    ImagePickerBuilder(ImagePicker imagePicker, @NonNull Set<MediaType> mediaTypes, boolean media_selection_countable) {
        // The constructor sets the media types and the multiple flag and resets requestCode to -1
        // on that config.
        options = PickerConfig.getInstance();
        options.mediaTypes = mediaTypes;
        options.multiple = media_selection_countable;
        options.requestCode = -1;
    }

    public ImagePickerBuilder setCountable(boolean countable) {
        options.countable = countable;
        return this;
    }

    public ImagePickerBuilder setMaxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        // A single total limit is refused once a per-type image or video limit is already
        // positive.
        if (options.maxImageSelectable > 0 || options.maxVideoSelectable > 0) {
            throw new IllegalStateException("already set maxImageSelectable and maxVideoSelectable");
        }
        options.maxSelectable = maxSelectable;
        return this;
    }

    public ImagePickerBuilder setColumnCount(int spanCount) {
        options.columnCount = spanCount;
        return this;
    }

    public ImagePickerBuilder setThumbnailScale(float scale) {
        // The scale must lie in (0, 1]: 0.5 and 1.0 are accepted, while 0 and 1.2 throw.
        if (scale <= 0 || scale > 1.0f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        options.thumbnailScale = scale;
        return this;
    }

    public ImagePickerBuilder setImageLoader(PickerImageLoader imageLoader) {
        options.imageLoader = imageLoader;
        return this;
    }

}
