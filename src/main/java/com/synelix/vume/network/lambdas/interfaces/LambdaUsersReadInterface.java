/*
 * Proxy with no qualifier. LambdaUsersReadExecutor builds it and calls getCurrentUser on a
 * background thread with a GET request carrying the identity id.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaUsersReadRequest;
import com.synelix.vume.network.lambdas.responses.LambdaUsersReadResponse;

public interface LambdaUsersReadInterface {

    @LambdaFunction(functionName = "users-read-update")
    LambdaUsersReadResponse getCurrentUser(LambdaUsersReadRequest request);
}
