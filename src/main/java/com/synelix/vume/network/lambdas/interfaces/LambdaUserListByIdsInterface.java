/*
 * Fetches profiles for a set of ids: a built proxy invokes the annotated function at its prod
 * qualifier and maps the JSON reply into the response.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaUserListByIdsRequest;
import com.synelix.vume.network.lambdas.responses.LambdaUserListByIdsResponse;

public interface LambdaUserListByIdsInterface {

    @LambdaFunction(functionName = "Vu-Me_get_user_profiles" , qualifier = "prod_get_user_profiles")
    LambdaUserListByIdsResponse getUsers(LambdaUserListByIdsRequest request);
}
