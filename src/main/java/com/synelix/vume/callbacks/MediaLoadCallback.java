/*
 * Receives media results tagged with an int action code, with a "more" flag, a paged variant that
 * adds a "last" flag, and an error message.
 */
package com.synelix.vume.callbacks;

import com.synelix.vume.models.media.Media;

import java.util.List;

public interface MediaLoadCallback {

	void onMediaLoaded(int action, List<Media> result, boolean more);

	void onMediaPageLoaded(int action, List<Media> result, boolean more, boolean last);

	void onMediaError(int action, String message);
}
