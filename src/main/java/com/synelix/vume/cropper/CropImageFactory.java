/*
 * Packs crop options into an intent for CropImageActivity: create starts a builder on the image
 * URI, its setters replace defaults, and build writes everything as extras under keys the activity
 * reads back. Only build touches the intent, so the setters can be called in any order beforehand.
 */
package com.synelix.vume.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that opens {@link CropImageActivity} on an image; the activity answers with a
 * {@link com.synelix.vume.cropper.result.CropResult}.
 */
public final class CropImageFactory {

    /**
     * Package-private keys shared with CropImageActivity; renaming one here means the activity no
     * longer finds that value and falls back to its own default.
     */
    static final String EXTRA_SHAPE = "cropShape";
    static final String EXTRA_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String EXTRA_ASPECT_X = "aspectX";
    static final String EXTRA_ASPECT_Y = "aspectY";
    static final String EXTRA_OUTPUT_WIDTH = "outputWidth";
    static final String EXTRA_OUTPUT_HEIGHT = "outputHeight";

    private CropImageFactory() {
    }

    public static CropImageBuilder create(Uri imageUri) {
        return new CropImageBuilder(imageUri);
    }

    public static final class CropImageBuilder {
        private Uri imageUri;
        /**
         * Defaults are a rectangle, a 1:1 ratio that is not fixed, and output size 0, which keeps
         * the cropped size.
         */
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private boolean fixAspectRatio;
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputWidth;
        private int outputHeight;

        CropImageBuilder(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public void setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public void setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
        }

        public void setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
        }

        /**
         * Stored as given; the view later divides aspectX by aspectY, so 16 and 9 give a
         * width-to-height ratio of about 1.78.
         */
        public void setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        /** Size of the saved image in pixels; 0 keeps the cropped size. */
        public void setOutputSize(int width, int height) {
            this.outputWidth = width;
            this.outputHeight = height;
        }

        public Intent build(Context context) {
            // The URI goes in as the intent data, read back with getData, and the shape is stored
            // by name because the activity rebuilds it with valueOf.
            return new Intent(context, CropImageActivity.class)
                    .setData(imageUri)
                    .putExtra(EXTRA_SHAPE, cropShape.name())
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY)
                    .putExtra(EXTRA_OUTPUT_WIDTH, outputWidth)
                    .putExtra(EXTRA_OUTPUT_HEIGHT, outputHeight);
        }
    }
}
