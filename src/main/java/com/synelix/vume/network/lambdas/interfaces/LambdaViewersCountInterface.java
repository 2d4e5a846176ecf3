/*
 * Binds processViewersCount to the annotated viewers-count function, invoked with no qualifier,
 * decoding the reply into LambdaViewersCountResponse.
 */
package com.synelix.vume.network.lambdas.interfaces;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaViewersCountRequest;
import com.synelix.vume.network.lambdas.responses.LambdaViewersCountResponse;

public interface LambdaViewersCountInterface {

    @LambdaFunction(functionName = "viewers-count")
    LambdaViewersCountResponse processViewersCount(LambdaViewersCountRequest request);

}
