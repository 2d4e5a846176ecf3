// Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker; EasyImage is not served by any registry).
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

/** Receives what EasyImage.handleActivityResult makes of a picker result; error and cancel are optional. */
public abstract class DefaultCallback {
    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
