// Stand-in for EasyImage (pl.aprilapps.easyphotopicker; not served by any registry): opens the platform's
// image chooser and hands the picked image back as a file in the app's cache through a DefaultCallback.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {
    /** Request codes are this base plus the caller's type (0..255), so the type comes back with the result. */
    private static final int REQUEST_PICK = 0x3400;

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    private EasyImage() {
    }

    /**
     * The chooser here lists only content pickers, where EasyImage's openChooserWithGallery also
     * offers camera apps.
     */
    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQUEST_PICK + (type & 0xff));
    }

    /** Does nothing for request codes it did not issue, so it can sit in any onActivityResult. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callback) {
        if ((requestCode & ~0xff) != REQUEST_PICK) {
            return;
        }
        int type = requestCode & 0xff;
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callback.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            File file = File.createTempFile("EasyImage", ".jpg", activity.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Always reports GALLERY here, whatever app supplied the image, where EasyImage tells
            // camera results apart.
            callback.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, type);
        } catch (IOException | SecurityException e) {
            callback.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }
}
