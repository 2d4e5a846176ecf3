/*
 * Single callback reporting a selected media item, declared non-null.
 */
package com.synelix.vume.listeners;

import androidx.annotation.NonNull;

import com.synelix.vume.models.media.Media;

public interface MediaSelectionListener {

	void onMediaSelected(@NonNull Media media);

}
