/*
 * Loads an older history page by reusing the parent's request and adding a start timetoken from
 * the constructor; conversion, sorting and enrichment are inherited.
 */
package com.synelix.vume.network.pubnub;

import com.pubnub.api.endpoints.History;

/* package */ class PubNubHistoryMoreLoader extends PubNubHistoryLoader {

    private Long mEndDateToken;

    public PubNubHistoryMoreLoader(Long endDateToken) {
        mEndDateToken = endDateToken;
    }

    @Override
    protected History createHistoryRequest() {

        History request = super.createHistoryRequest();
        return request == null ? null : request.start(mEndDateToken);
    }
}
