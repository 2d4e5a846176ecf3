/*
 * Proxy contract for the favorites function: the built proxy sends the request as the Lambda
 * payload at the prod qualifier and maps the JSON reply into the response.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaFavoriteListRequest;
import com.synelix.vume.network.lambdas.responses.LambdaFavoriteListResponse;

public interface LambdaFavoriteListInterface {

    @LambdaFunction(functionName = "Vu-Me_get_user_favorites" , qualifier = "prod_get_user_favorites")
    LambdaFavoriteListResponse getFavoriteList(LambdaFavoriteListRequest request);
}
