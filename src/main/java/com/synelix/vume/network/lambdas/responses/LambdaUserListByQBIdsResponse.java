/*
 * Holds a map from Integer key to User and returns it as stored, which is null if it was never
 * filled.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.models.user.User;

import java.util.Map;

public class LambdaUserListByQBIdsResponse {

    private Map<Integer, User> result;

    public Map<Integer, User> getResult() {
        return result;
    }
}
