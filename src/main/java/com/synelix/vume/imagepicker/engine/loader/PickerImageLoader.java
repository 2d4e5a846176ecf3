package com.synelix.vume.imagepicker.engine.loader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads a picked item's image into a view, at a square thumbnail size or in full.
 */
public interface PickerImageLoader {

    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);

    void loadImage(Context context, ImageView imageView, Uri uri);
}
