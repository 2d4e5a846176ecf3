/*
 * Once built by a LambdaInvokerFactory, getFavoriteList invokes the annotated delete-media
 * function at its qualifier, sending the request as payload and decoding the reply.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaDeleteMediasRequest;
import com.synelix.vume.network.lambdas.responses.LambdaDeleteMediasResponse;

public interface LambdaDeleteMediaInterface {

    @LambdaFunction(functionName = "Vu-Me_delete_media" , qualifier = "prod_delete_media")
    LambdaDeleteMediasResponse getFavoriteList(LambdaDeleteMediasRequest request);
}
