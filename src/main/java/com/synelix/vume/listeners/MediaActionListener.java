/*
 * Notifications that a media item was added or removed, or that all were cleared.
 */
package com.synelix.vume.listeners;

import com.synelix.vume.models.media.Media;

public interface MediaActionListener {

	void onMediaAdded(Media media);

	void onMediaRemoved(Media media);

	void onClear();

}
