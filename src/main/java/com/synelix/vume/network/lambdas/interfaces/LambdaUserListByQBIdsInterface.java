/*
 * Binds getUsers to the annotated identity function at its prod qualifier. The request becomes the
 * Lambda payload, and the reply is decoded into LambdaUserListByQBIdsResponse.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaUserListByQBIdsRequest;
import com.synelix.vume.network.lambdas.responses.LambdaUserListByQBIdsResponse;

public interface LambdaUserListByQBIdsInterface {

    @LambdaFunction(functionName = "Vu-Me_identity_qb" , qualifier = "prod_identity_qb")
    LambdaUserListByQBIdsResponse getUsers(LambdaUserListByQBIdsRequest request);

}
