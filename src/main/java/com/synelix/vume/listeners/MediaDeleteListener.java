/*
 * Single callback reporting a media item that was deleted.
 */
package com.synelix.vume.listeners;

import com.synelix.vume.models.media.Media;

public interface MediaDeleteListener {

	void onMediaDeleted(Media media);

}
