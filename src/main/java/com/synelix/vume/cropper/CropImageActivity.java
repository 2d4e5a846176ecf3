/*
 * Runs the crop screen: onCreate reads the options CropImageFactory put in the intent, builds the
 * crop view above a Cancel/OK row, and loads the image from the intent's data URI through decode.
 * OK goes through saveAndFinish, which cuts the crop, optionally rescales it and writes it to the
 * cache folder. Every result leaves through finishWith, so the result code always matches
 * CropResult.isSuccessful.
 */
package com.synelix.vume.cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.synelix.vume.R;
import com.synelix.vume.cropper.result.CropResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen opened by {@link CropImageFactory}: a {@link CropImageView} over the image with
 * Cancel and OK. OK saves the crop, scaled to the output size, as a JPEG in the cache folder and
 * returns it as a {@link CropResult}.
 */
public class CropImageActivity extends Activity {

    private static final int MAX_SOURCE_SIZE = 2048;

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropView = new CropImageView(this);
        cropView.setCropShape(CropImageView.CropShape.valueOf(getIntent().getStringExtra(CropImageFactory.EXTRA_SHAPE)));
        // The view has no width yet, so the window resets these setters trigger return early;
        // onSizeChanged places the window once the view is measured.
        cropView.setAspectRatio(getIntent().getIntExtra(CropImageFactory.EXTRA_ASPECT_X, 1),
                getIntent().getIntExtra(CropImageFactory.EXTRA_ASPECT_Y, 1));
        cropView.setFixedAspectRatio(getIntent().getBooleanExtra(CropImageFactory.EXTRA_FIX_ASPECT_RATIO, false));

        Button cancel = new Button(this);
        cancel.setText(R.string.button_cancel);
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setText(R.string.button_ok);
        ok.setOnClickListener(v -> saveAndFinish());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);

        try {
            cropView.setImageBitmap(decode(getIntent().getData()));
        } catch (IOException | RuntimeException e) {
            // Open or decode failures end the screen at once with RESULT_CANCELED and the
            // exception in the result intent.
            finishWith(new CropResult(null, e));
        }
    }

    /** Decodes the image, halving its size until both sides are at most MAX_SOURCE_SIZE. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels, but it uses
        // up the stream, so the second pass opens the URI again.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Example: 5000x3000 tries samples 1, 2 (2500, still over) and 4 (1250), so the bitmap
        // decodes at about 1250x750. If the bounds pass fails, the sizes are negative and the loop
        // never runs; the null decode below then raises the IOException.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SOURCE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    private void saveAndFinish() {
        Bitmap cropped = cropView.getCroppedImage();
        // No result is set here, so the caller sees RESULT_CANCELED with no data, which
        // CropResult.getActivityResult turns into an empty, unsuccessful result.
        if (cropped == null) {
            finish();
            return;
        }
        int width = getIntent().getIntExtra(CropImageFactory.EXTRA_OUTPUT_WIDTH, 0);
        int height = getIntent().getIntExtra(CropImageFactory.EXTRA_OUTPUT_HEIGHT, 0);
        // Scaling needs both sizes positive, so 300 and 0 keep the cropped size; otherwise the
        // crop is stretched to exactly width x height whatever its proportions.
        if (width > 0 && height > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            finishWith(new CropResult(Uri.fromFile(file), null));
        } catch (IOException e) {
            finishWith(new CropResult(null, e));
        }
    }

    private void finishWith(CropResult result) {
        setResult(result.isSuccessful() ? RESULT_OK : RESULT_CANCELED, result.toIntent());
        finish();
    }
}
