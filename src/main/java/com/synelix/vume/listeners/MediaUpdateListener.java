/*
 * Single callback reporting a media item that was updated.
 */
package com.synelix.vume.listeners;

import com.synelix.vume.models.media.Media;

public interface MediaUpdateListener {

	void onMediaUpdated(Media media);

}
