// Stand-in for the AWS Mobile SDK Lambda invoker's @LambdaFunction (aws-android-sdk-lambda, not served by any registry).
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Binds an interface method to a Lambda function; an empty name means the method's own name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
    /**
     * Has no invocationType or logType members, which the library's annotation also has.
     */
    String functionName() default "";

    /** Version or alias to invoke; empty means the function's default version. */
    String qualifier() default "";
}
