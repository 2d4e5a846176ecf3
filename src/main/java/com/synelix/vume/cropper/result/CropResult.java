/*
 * Carries the crop outcome to the caller: the activity turns it into an intent with toIntent, and
 * the caller rebuilds it from that intent with getActivityResult. Success needs a URI and no
 * error.
 */
package com.synelix.vume.cropper.result;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * The answer of the crop screen: the file of the cropped image, or the error that stopped it.
 */
public final class CropResult {

    public static final String EXTRA_ERROR = "cropError";

    @Nullable
    private final Uri uri;
    @Nullable
    private final Exception error;

    public CropResult(@Nullable Uri uri, @Nullable Exception error) {
        this.uri = uri;
        this.error = error;
    }

    /** Reads the result the crop screen returned to onActivityResult. */
    public static CropResult getActivityResult(@Nullable Intent data) {
        if (data == null) {
            return new CropResult(null, null);
        }
        // The error travels as a Serializable extra; null data, as after a close with no result
        // set, gives an empty unsuccessful result.
        return new CropResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public Intent toIntent() {
        return new Intent().setData(uri).putExtra(EXTRA_ERROR, error);
    }

    public boolean isSuccessful() {
        return uri != null && error == null;
    }

    @Nullable
    public Uri getUri() {
        return uri;
    }

    @Nullable
    public Exception getError() {
        return error;
    }
}
