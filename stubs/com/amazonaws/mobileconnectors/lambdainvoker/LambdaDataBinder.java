// Stand-in for the AWS Mobile SDK Lambda invoker's LambdaDataBinder (aws-android-sdk-lambda, not served by any registry).
package com.amazonaws.mobileconnectors.lambdainvoker;

/** Turns a call's argument into the request payload and the reply payload into the return value. */
public interface LambdaDataBinder {
    <T> T deserialize(byte[] content, Class<T> clazz);

    byte[] serialize(Object object);
}
