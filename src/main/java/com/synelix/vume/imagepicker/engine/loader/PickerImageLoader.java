/*
 * A single method; the implementer receives a context, the target size, the view and the item's
 * uri, and must fill the view itself.
 */
package com.synelix.vume.imagepicker.engine.loader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads a picked item's thumbnail into a view, in place of the picker's own loading.
 */
public interface PickerImageLoader {

    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
