/*
 * Callbacks for the gallery menu, one for each button click.
 */
package com.synelix.vume.views.gallery;

public interface GalleryMenuListener {
    void onPrivacyClicked();

    void onShareClicked();

    void onUploadClicked();

    void onDeleteClicked();
}
