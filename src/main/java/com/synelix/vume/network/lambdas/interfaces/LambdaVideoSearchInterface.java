/*
 * Video search proxy with no qualifier. It takes the same request and response types as photo
 * search, so both results are handled alike.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaMediaSearchRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

public interface LambdaVideoSearchInterface {

    @LambdaFunction(functionName = "videos-search")
    LambdaMediaResponse getVideos(LambdaMediaSearchRequest request);

}
