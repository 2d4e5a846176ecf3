/*
 * A proxy built from this interface turns getTimeline into a Lambda invocation, sending the
 * request as its payload and reading the reply as a LambdaMediaResponse.
 */
package com.synelix.vume.network.lambdas.interfaces.timeline;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaTimelineRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

public interface LambdaTimelineInterface {
    /**
     * The qualifier selects an alias or version of the function rather than its unqualified code.
     */
    @LambdaFunction(functionName = "Vu-Me_timeline", qualifier = "prod_timeline")
    LambdaMediaResponse getTimeline(LambdaTimelineRequest request);
}
