/*
 * Wraps the given integer id list in a nested request; unlike the identity-id variant, it carries
 * no caller id.
 */
package com.synelix.vume.network.lambdas.requests;

import androidx.annotation.NonNull;

import java.util.List;

public class LambdaUserListByQBIdsRequest {
    private Request request;

    public LambdaUserListByQBIdsRequest(@NonNull List<Integer> qbIds) {
        request = new Request(qbIds);
    }

    private class Request {
        List<Integer> qb_ids;

        public Request(@NonNull List<Integer> qbIds) {
            this.qb_ids = qbIds;
        }
    }
}
