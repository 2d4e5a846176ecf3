// Stand-in for the AWS Mobile SDK Lambda invoker's LambdaFunctionException (aws-android-sdk-lambda, not served by any registry).
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

/** Thrown when the function ran but reported an error (the reply carried X-Amz-Function-Error). */
public class LambdaFunctionException extends AmazonClientException {
    private final String details;

    public LambdaFunctionException(String message, String details) {
        super(message);
        this.details = details;
    }

    /** The function's error payload, as sent back. */
    public String getDetails() {
        return details;
    }
}
