/*
 * Fetches a user's posts: getUserPosts sends a timeline request to the annotated function at its
 * prod qualifier and returns the LambdaMediaResponse that the search proxies also use.
 */
package com.synelix.vume.network.lambdas.interfaces.myposts;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.synelix.vume.network.lambdas.requests.LambdaTimelineRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;

public interface LambdaUserPostsInterface {

    @LambdaFunction(functionName = "Vu-Me_user_posts" , qualifier = "prod_user_posts")
    LambdaMediaResponse getUserPosts(LambdaTimelineRequest request);
}
