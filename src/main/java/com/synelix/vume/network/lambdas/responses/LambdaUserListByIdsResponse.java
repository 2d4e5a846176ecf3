/*
 * Gives a profile list that is empty rather than null by default: the result starts as a shared
 * empty instance whose profiles list is an immutable empty list.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.models.user.User;

import java.util.Collections;
import java.util.List;

public class LambdaUserListByIdsResponse {

    private Result result = Result.EMPTY;

    public Result getResult() {
        return result;
    }

    public static final class Result {

        private static final Result EMPTY = new Result();

        private List<User> profiles = Collections.emptyList();

        public List<User> getProfiles() {
            return profiles;
        }
    }
}
