/*
 * Binds getFollowList to the annotated followers-and-following function at its prod qualifier,
 * sending the request as payload and decoding the reply into FollowListResponse.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaFollowListRequest;
import com.synelix.vume.network.lambdas.responses.FollowListResponse;

public interface LambdaFollowListInterface {

    @LambdaFunction(functionName = "Vu-Me_get_user_followers_following" , qualifier = "prod_get_user_followers_following")
    FollowListResponse getFollowList(LambdaFollowListRequest request);
}
