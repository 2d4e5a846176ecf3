/*
 * Checks a picked album item against the picker configuration and resolves URIs to file paths.
 * Validation runs in two stages: the item must match at least one configured media type, then each
 * configured rule runs in order. A null result means the item passed, and the first error found is
 * returned.
 */
package com.synelix.vume.upload.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.synelix.vume.R;
import com.synelix.vume.imagepicker.MediaType;
import com.synelix.vume.imagepicker.media.model.Album;
import com.synelix.vume.imagepicker.internal.model.PickerConfig;
import com.synelix.vume.imagepicker.core.model.ValidationError;
import com.synelix.vume.imagepicker.validation.ValidationRule;
import com.synelix.vume.utils.AppUtils;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Iterator;

@Instrumented
public final class FileValidator {

    /**
     * content URIs are resolved by querying the media DATA column and returning its value from the
     * first row, or null if there is no row; any other scheme returns the URI's path part
     * unchanged.
     */
    public static String getFilePathFromUri(ContentResolver resolver, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(imageUri, new String[]{MediaStore.Images.ImageColumns.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    return cursor.getString(columnIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        } else {
            return imageUri.getPath();
        }
    }

    public static ValidationError validateFile(Album album) {
        ContentResolver resolver = AppUtils.getContentResolver();
        Iterator<MediaType> mediaTypeIterator = PickerConfig.getInstance().mediaTypes.iterator();

        boolean checkPassed;
        boolean typeMatches;
        // Stops at the first media type that accepts the URI; an empty type list leaves
        // checkPassed false, so the item is rejected as the wrong file type.
        while (true) {
            if (!mediaTypeIterator.hasNext()) {
                checkPassed = false;
                break;
            }

            typeMatches = mediaTypeIterator.next().checkType(resolver, album.uri);

            if (typeMatches) {
                checkPassed = true;
                break;
            }
        }

        if (!checkPassed) {
            return new ValidationError(AppUtils.getString(R.string.error_file_type));
        }

        // A null rule list skips this stage, so a type match alone passes.
        if (PickerConfig.getInstance().validationRules != null) {
            Iterator it = PickerConfig.getInstance().validationRules.iterator();

            while (it.hasNext()) {
                ValidationRule rule = (ValidationRule) it.next();
                ValidationError error = rule.validate(album);
                // Later rules are not run once one reports an error.
                if (error != null) {
                    return error;
                }
            }
        }

        return null;
    }
}
