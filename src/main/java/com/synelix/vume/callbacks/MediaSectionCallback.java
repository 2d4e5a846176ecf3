/*
 * Receives loaded media sections with a "more" flag, or an error carrying an action code and a
 * tag.
 */
package com.synelix.vume.callbacks;

import com.synelix.vume.models.media.MediaSection;

import java.util.List;

public interface MediaSectionCallback {

	void onSectionsLoaded(List<MediaSection> result, boolean more);

	void onSectionError(int action, String tag);

}
