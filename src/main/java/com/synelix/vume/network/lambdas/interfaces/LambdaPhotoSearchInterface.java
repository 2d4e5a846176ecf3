/*
 * Photo search proxy with no qualifier in its annotation. It shares its request and response types
 * with the video search interface.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaMediaSearchRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

public interface LambdaPhotoSearchInterface {

    @LambdaFunction(functionName = "photos-search")
    LambdaMediaResponse getPhotos(LambdaMediaSearchRequest request);
}
