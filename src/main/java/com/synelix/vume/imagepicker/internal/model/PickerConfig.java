/*
 * A lazily created singleton: the holder class builds the instance on the first getInstance call.
 * Its public fields are written and read directly, with no copying or locking. The defaults are
 * images only, one item, three columns, thumbnails at half scale and a requestCode of -1.
 */
package com.synelix.vume.imagepicker.internal.model;

import com.synelix.vume.imagepicker.MediaType;
import com.synelix.vume.imagepicker.engine.loader.PickerImageLoader;
import com.synelix.vume.imagepicker.validation.ValidationRule;

import java.util.List;
import java.util.Set;

/**
 * The one picker configuration, shared by the builder that sets it and the screens and validator
 * that read it.
 */
public final class PickerConfig {

    public Set<MediaType> mediaTypes = MediaType.ofImage();
    public boolean multiple;
    public boolean countable;
    public int requestCode = -1;
    public int maxSelectable = 1;
    public int maxImageSelectable;
    public int maxVideoSelectable;
    public int columnCount = 3;
    public float thumbnailScale = 0.5f;
    public PickerImageLoader imageLoader;
    public List<ValidationRule> validationRules;

    private PickerConfig() {
    }

    public static PickerConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final PickerConfig INSTANCE = new PickerConfig();
    }
}
