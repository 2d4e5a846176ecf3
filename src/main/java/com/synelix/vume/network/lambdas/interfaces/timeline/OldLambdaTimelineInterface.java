/*
 * Same request and response types as LambdaTimelineInterface, but bound to a different Lambda
 * function.
 */
package com.synelix.vume.network.lambdas.interfaces.timeline;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaTimelineRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

public interface OldLambdaTimelineInterface {
    /**
     * With no qualifier, the function's unqualified latest code is invoked.
     */
    @LambdaFunction(functionName = "timeline")
    LambdaMediaResponse getTimeline(LambdaTimelineRequest request);
}
