/*
 * Holds an HTTP method name, a caller id and a stage, set once in the constructor and read through
 * getters.
 */
package com.synelix.vume.network.lambdas.requests;

public class LambdaUsersReadRequest {

    private String httpMethod;
    private String callerId;
    private String stage;

    public LambdaUsersReadRequest(String httpMethod, String callerId, String stage) {
        this.httpMethod = httpMethod;
        this.callerId = callerId;
        this.stage = stage;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getStage() {
        return stage;
    }


}
