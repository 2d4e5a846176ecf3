/*
 * Callback contract for a bulk change of media privacy, reporting its start, its cancellation, and
 * its finish with an optional pair of media converters.
 */
package com.synelix.vume.network.ddb.tasks.callbacks;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.synelix.vume.network.ddb.tasks.media.AbstractMediaConverter;

public interface BulkPrivacyMediaListener {
    void onChangeMediaPrivacyStart();

    void onChangeMediaPrivacyCanceled();

    void onChangeMediaPrivacyFinish(@Nullable Pair<AbstractMediaConverter, AbstractMediaConverter> converters);

}
