/*
 * Handles images chosen through EasyImage for the profile editor. It takes the first picked file,
 * turns it into a file Uri, and starts a crop activity shaped by the pick type. The owning
 * EditProfileFragment launches that activity, so the crop result returns to that fragment with
 * request code 23 or 24. Any other type starts no crop.
 */
package com.synelix.vume.fragments;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.synelix.vume.cropper.CropImageFactory;
import com.synelix.vume.cropper.CropImageView;

import timber.log.Timber;

import java.io.File;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

class CropPickerCallback extends DefaultCallback {
    /**
     * Used both to supply the Context for building the crop intent and to receive the result.
     */
    final EditProfileFragment fragment;

    CropPickerCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
        // Only the first file is cropped; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        File imageFile = imageFiles.get(0);
        Timber.d("onImagePicked imageFile: %s", imageFile.getPath());
        Uri imageUri = Uri.fromFile(imageFile);

        // Type 1 crops a square oval image, type 2 a 2:1 rectangle
        switch (type) {
            case 1:
                CropImageFactory.CropImageBuilder ovalBuilder = CropImageFactory.create(imageUri);
                ovalBuilder.setFixAspectRatio(true);
                ovalBuilder.setCropShape(CropImageView.CropShape.OVAL);
                // 400 by 400 matches the fixed 1:1 ratio set next.
                ovalBuilder.setOutputSize(400, 400);
                ovalBuilder.setAspectRatio(1, 1);
                ovalBuilder.setImageUri(imageUri);
                // Request code 23 lets the fragment's result handler tell the oval crop apart from
                // the rectangle one.
                fragment.startActivityForResult(ovalBuilder.build(fragment.getContext()), 23);
                break;
            case 2:
                CropImageFactory.CropImageBuilder bannerBuilder = CropImageFactory.create(imageUri);
                bannerBuilder.setFixAspectRatio(true);
                bannerBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
                // 1440 / 720 = 2, matching the fixed 2:1 ratio below.
                bannerBuilder.setOutputSize(1440, 720);
                bannerBuilder.setAspectRatio(2, 1);
                bannerBuilder.setImageUri(imageUri);
                // Request code 24 marks the 2:1 rectangle crop result.
                fragment.startActivityForResult(bannerBuilder.build(fragment.getContext()), 24);
                break;
            // Unknown types fall through with no crop, so the pick is dropped.
            default:

                break;

        }
    }

}
