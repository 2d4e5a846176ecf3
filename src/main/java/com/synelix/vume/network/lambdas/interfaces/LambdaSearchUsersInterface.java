/*
 * Proxy contract for user search: getUsers sends its request to the annotated gateway function at
 * its qualifier and decodes the reply into LambdaSearchUsersResponse.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaSearchUsersRequest;
import com.synelix.vume.network.lambdas.responses.LambdaSearchUsersResponse;

public interface LambdaSearchUsersInterface {

    @LambdaFunction(functionName = "Vu-Me_cs_gateway", qualifier = "prod_profiles_cs_gateway")
    LambdaSearchUsersResponse getUsers(LambdaSearchUsersRequest friendsListRequest);
}
