/*
 * Binds getMedias to the annotated media search function at its prod qualifier. The request is
 * serialized as the payload, and the reply is decoded into the response.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaSearchMediasRequest;
import com.synelix.vume.network.lambdas.responses.LambdaSearchMediasResponse;

public interface LambdaSearchMediasInterface {

    @LambdaFunction(functionName = "Vu-Me_cs_media_search", qualifier = "prod_cs_media_search")
    LambdaSearchMediasResponse getMedias(LambdaSearchMediasRequest request);
}
