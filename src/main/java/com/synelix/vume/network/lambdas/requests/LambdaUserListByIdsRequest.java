/*
 * Sends the session's caller id with a nested request listing the identity ids to look up, kept as
 * the list passed in.
 */
package com.synelix.vume.network.lambdas.requests;

import androidx.annotation.NonNull;

import com.synelix.vume.prefs.SessionManager;

import java.util.List;

public class LambdaUserListByIdsRequest {
    private String callerId = SessionManager.getInstance().getIdentityId();
    private Request request;


    public LambdaUserListByIdsRequest(@NonNull List<String> identityIds) {
        request = new Request(identityIds);
    }


    private class Request {
        List<String> identity_ids;

        public Request(@NonNull List<String> identityIds) {
            this.identity_ids = identityIds;
        }
    }
}
